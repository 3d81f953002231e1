/*
 * Adapts a ChartHelper to the chart library's axis label formatter, so the helper's own
 * getFormattedValue produces every axis label.
 */
package com.gallarel.drinkclock.datashow;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

final class ChartAxisFormatter implements IAxisValueFormatter {

    private final ChartHelper helper;

    private ChartAxisFormatter(ChartHelper helper) {
        this.helper = helper;
    }

    public static IAxisValueFormatter create(ChartHelper helper) {
        return new ChartAxisFormatter(helper);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Passes the value and axis straight through, with no caching or rounding here.
        return helper.getFormattedValue(value, axis);
    }
}
