/*
 * Wraps a LineChart for one DataType. The constructor configures it as a display-only chart, and
 * setData stores a DayDrank list and redraws only when the list length matches the type: 7 for
 * Week, 30 for Month. Each point's y value is that day's intake divided by the daily goal. X-axis
 * labels are looked up in the stored list when drawn. setDataType only changes the type, so
 * callers follow it with setData to redraw.
 */
package com.gallarel.drinkclock.datashow;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bean.DayDrank;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChartHelper {

    public enum DataType {
        Week,
        Month
    }

    /**
     * Overwritten by the constructor; read by refreshChart to pick the layout.
     */
    private DataType dataType = DataType.Week;
    private Context context;
    private LineChart chart;
    /**
     * The axis formatters read this field whenever labels are drawn, so a later setData changes
     * the labels too.
     */
    List<DayDrank> data;

    public ChartHelper(Context context, LineChart chart, DataType type) {
        this.context = context;
        this.chart = chart;
        this.dataType = type;
        configureChart();
    }

    private void configureChart() {
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // With every gesture off, the chart is display only.
        chart.setTouchEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setExtraBottomOffset(10);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12);
        xAxis.setTextColor(context.getResources().getColor(R.color.chart_axis_color));
        xAxis.setYOffset(10);

        YAxis leftAxis = chart.getAxisLeft();
        // Y starts at zero, and setSpaceTop(30) leaves 30% headroom above the highest point.
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setTextSize(12);
        leftAxis.setTextColor(context.getResources().getColor(R.color.chart_axis_color));
        leftAxis.setValueFormatter(ChartAxisFormatter.create(this));
        leftAxis.setSpaceTop(30);
    }

    /**
     * Turns a goal fraction into a whole percent without a sign: 0.75 gives "75", and 1.234 gives
     * "123".
     */
    String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf((int)(value * 100));
    }

    public void setData(List<DayDrank> data) {
        this.data = data;
        refreshChart();
    }

    private void refreshChart() {
        // A length that does not match the type leaves the chart as it was; for example, a 7-day
        // list in Month mode draws nothing.
        if (dataType == DataType.Week && data.size() == 7) {
            drawWeekChart();
        } else if (dataType == DataType.Month && data.size() == 30) {
            drawMonthChart();
        }
    }

    private void drawWeekChart() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String date = "";
                // Points sit at x 1..7 on an axis from 0 to 8, so only those values map to list
                // indexes 0..6; the margins at 0 and 8 get no label.
                if (value > 0 && value < 8) {
                    int index = (int) (value - 1);
                    DayDrank drank = data.get(index);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(drank.getTimeMills());
                    // Short weekday name of that day, such as "Mon" in an English locale.
                    date = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                }
                return date;
            }
        });
        xAxis.setLabelCount(7);
        xAxis.setAxisMaximum(8);
        xAxis.setAxisMinimum(0);

        List<Entry> entries = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            // Fraction of the daily goal: 1500 with a goal of 2000 gives 0.75.
            entries.add(new Entry(i + 1f, data.get(i).getDayCapacity() * 1.f / VolumeUnits.getDailyGoalInUnit()));
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(context.getResources().getColor(R.color.colorPrimary));
        dataSet.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
        dataSet.setCircleRadius(3.5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(2);
        dataSet.setDrawValues(false);

        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.invalidate();
    }

    private void drawMonthChart() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis runs 0..30 while the data has 30 days, so 30 has no label.
                if (value < 0 || value >= data.size()) {
                    return "";
                }
                // The cast drops any fraction, so a label position of 4.5 shows the day at index
                // 4.
                DayDrank drank = data.get((int) value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(drank.getTimeMills());
                return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
        // Unlike the week layout, points start at x 0 with no left margin, so the first day sits
        // on the axis.
        xAxis.setAxisMaximum(30);
        xAxis.setAxisMinimum(0);

        List<Entry> entries = new ArrayList<>();

        for (int i = 0; i < 30; i++) {
            // Same goal fraction as the week chart, at x equal to the list index.
            entries.add(new Entry(i, data.get(i).getDayCapacity() * 1.f / VolumeUnits.getDailyGoalInUnit()));
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(context.getResources().getColor(R.color.dw_bg_green2));
        dataSet.setCircleColor(context.getResources().getColor(R.color.dw_bg_green2));
        dataSet.setCircleRadius(3.5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(2);
        dataSet.setDrawValues(false);

        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.invalidate();
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Does not redraw; the next setData uses the new type.
     */
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
