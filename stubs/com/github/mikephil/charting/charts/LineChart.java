// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart, not served): only the members
// the app calls, enough for LineChart to draw its data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws each data set as a line through its entries, with circles, and both axes' labels. */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is only kept for its settings; onDraw never draws it, unlike MPAndroidChart,
     * which shows right-axis labels unless the axis is disabled.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * Description and legend are never drawn here, unlike MPAndroidChart, which draws both by
     * default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float extraBottomOffset;
    /**
     * These touch flags are only stored and this view handles no touch, unlike MPAndroidChart,
     * whose chart drags and zooms by them.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraBottomOffset(float dp) {
        extraBottomOffset = dp;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        float[] xr = xAxis.range(xMin, xMax, 0);
        float[] yr = axisLeft.range(yMin, yMax, axisLeft.getSpaceTop());

        paint.setTextSize(sp(axisLeft.getTextSize()));
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? paint.measureText("0000") : dp(8));
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        paint.setTextSize(sp(xAxis.getTextSize()));
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottomOffset)
                - (xAxis.isEnabled() ? paint.getTextSize() + dp(xAxis.getYOffset()) : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float sx = (right - left) / (xr[1] - xr[0]);
        float sy = (bottom - top) / (yr[1] - yr[0]);

        paint.setStyle(Paint.Style.FILL);
        if (axisLeft.isEnabled()) {
            paint.setTextSize(sp(axisLeft.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float v : axisLeft.labelValues(yr[0], yr[1])) {
                float y = bottom - (v - yr[0]) * sy;
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(left, y, right, y, paint);
                }
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(axisLeft.format(v), left - dp(4), y + paint.getTextSize() / 3, paint);
            }
        }
        // X labels always go below the plot, whatever getPosition says, and neither axis gets an
        // axis line or vertical grid lines, unlike MPAndroidChart, which places labels by position
        // (TOP by default) and draws both.
        if (xAxis.isEnabled()) {
            paint.setTextSize(sp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(xAxis.getTextColor());
            for (float v : xAxis.labelValues(xr[0], xr[1])) {
                canvas.drawText(xAxis.format(v), left + (v - xr[0]) * sx,
                        bottom + dp(xAxis.getYOffset()) + paint.getTextSize(), paint);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float px = left + (e.getX() - xr[0]) * sx;
                float py = bottom - (e.getY() - yr[0]) * sy;
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                float px = left + (e.getX() - xr[0]) * sx;
                float py = bottom - (e.getY() - yr[0]) * sy;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()) / 2, paint);
                }
            }
        }
    }
}
