// Stand-in for the chart library: keeps what it is handed so it can be read back; draws nothing.
package com.github.mikephil.charting.data;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> yVals;
    private String label;
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> valueColors = new ArrayList<>();
    private float valueTextSize;
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    /**
     * Keeps the list as handed and computes no minimum or maximum. A null list fails later in
     * getEntryCount, whereas the library substitutes an empty list.
     */
    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return yVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return yVals.get(index);
    }

    /** The array holds colour resource IDs, resolved through the context. */
    public void setColors(int[] colors, Context c) {
        List<Integer> resolved = new ArrayList<>();
        for (int color : colors) {
            resolved.add(c.getResources().getColor(color));
        }
        this.colors = resolved;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        valueColors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public void setValueFormatter(ValueFormatter f) {
        if (f != null) {
            valueFormatter = f;
        }
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
