// Stand-in for the chart library: keeps what it is handed so it can be read back; draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** Holds the sets of one bar and one line data; getDataSets() lists them in the order set. */
public class CombinedData extends ChartData<IDataSet<?>> {
    public CombinedData(List<String> xVals) {
        super(xVals);
    }

    public void setData(BarData data) {
        getDataSets().addAll(data.getDataSets());
    }

    public void setData(LineData data) {
        getDataSets().addAll(data.getDataSets());
    }
}
