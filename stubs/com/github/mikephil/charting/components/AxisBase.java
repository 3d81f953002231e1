// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart, not served): only the members
// the app calls, enough for LineChart to draw its data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected IAxisValueFormatter valueFormatter;
    protected int labelCount = 6;
    protected Float axisMaximum;
    protected Float axisMinimum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The range the axis shows: the set bounds, else the data's. */
    public float[] range(float dataMin, float dataMax, float spaceTopPercent) {
        float min = axisMinimum != null ? axisMinimum : dataMin;
        // Only the top gets extra space here, unlike MPAndroidChart's YAxis, which also pads below
        // the data by a bottom share.
        float max = axisMaximum != null ? axisMaximum : dataMax + (dataMax - min) * spaceTopPercent / 100f;
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    /** Label positions: steps of a round interval near range / labelCount, inside the range. */
    public List<Float> labelValues(float min, float max) {
        double raw = (max - min) / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double interval = Math.round(raw / magnitude) * magnitude;
        if (interval <= 0) {
            interval = raw;
        }
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / interval) * interval; v <= max + 1e-6; v += interval) {
            values.add((float) v);
        }
        return values;
    }

    public String format(float value) {
        // Without a formatter a label is String.valueOf, so 10 reads 10.0, unlike MPAndroidChart's
        // default formatter.
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
