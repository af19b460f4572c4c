/*
 * Stand-in for the pie chart library's PercentFormatter: writes a slice's value as a percentage
 * with one decimal, e.g. "71.4 %".
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
