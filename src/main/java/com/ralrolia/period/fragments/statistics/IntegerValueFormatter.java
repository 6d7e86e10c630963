/*
 * Formats chart values as whole numbers with the locale's grouping separators, rounding half-even
 * as DecimalFormat does by default, so 1234.6 shows as "1,235" in an English locale.
 */
package com.ralrolia.period.fragments.statistics;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class IntegerValueFormatter implements ValueFormatter {
    private DecimalFormat decimalFormat;
    {
        decimalFormat = new DecimalFormat("###,###,##0");
    }
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return decimalFormat.format(value);
    }

}
