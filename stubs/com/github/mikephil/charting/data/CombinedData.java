// Stand-in for the chart library: keeps what it is handed so it can be read back; draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** Holds one bar and one line data; getDataSets() lists the sets of both in the order set. */
public class CombinedData extends ChartData<IDataSet<?>> {
    private BarData barData;
    private LineData lineData;

    public CombinedData(List<String> xVals) {
        super(xVals);
    }

    public void setData(BarData data) {
        barData = data;
        getDataSets().addAll(data.getDataSets());
    }

    public void setData(LineData data) {
        lineData = data;
        getDataSets().addAll(data.getDataSets());
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }
}
