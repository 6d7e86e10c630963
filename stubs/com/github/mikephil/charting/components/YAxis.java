// Stand-in for the chart library: keeps what it is handed so it can be read back; draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean drawZeroLine;
    private float axisMinValue = Float.NaN;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }
}
