/*
 * Sets up two days of drinks with the preset cup, opens the chart from the home screen's chart
 * button, and reads the LineChart's first data set. It first expects seven daily entries, then
 * thirty after the month button. Each entry is a day's ml total divided by the daily goal, with
 * today in the last place.
 */
package com.gallarel.drinkclock.datashow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallarel.drinkclock.AppTestBase;
import com.gallarel.drinkclock.MainActivity;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ChartActivityTest extends AppTestBase {

    @Test
    public void chartButtonOpensWeekAndMonthTotalsAsFractionsOfTheGoal() {
        DwCup cup = presetCup();
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;
        // Clearing today and yesterday first keeps drinks from other tests out of both totals.
        clearDrinks(now);
        clearDrinks(now - day);
        // Today gets 1 + 0.5 cups = 450 ml and yesterday 1 cup = 300 ml, taking the preset cup's
        // 300 ml capacity.
        drink(cup, 1f, now);
        drink(cup, 0.5f, now);
        drink(cup, 1f, now - day);
        Settings.setShowDailyFillDialog(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        main.findViewById(R.id.fab_home_show_chart).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());

        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        LineChart chart = activity.findViewById(R.id.chart);
        idleUntilLoaded(chart, 7);
        List<Entry> week = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(7, week.size());
        float goal = Settings.getDailyGoal();
        // Index 6 is today (450 / goal) and index 5 is yesterday (300 / goal).
        assertEquals(450 / goal, week.get(6).getY(), 1e-4);
        assertEquals(300 / goal, week.get(5).getY(), 1e-4);

        activity.findViewById(R.id.month_btn).performClick();
        idleUntilLoaded(chart, 30);
        List<Entry> month = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(30, month.size());
        assertEquals(450 / goal, month.get(29).getY(), 1e-4);
    }

    /** The chart loads on a background thread: run the looper until today's total has arrived. */
    private static void idleUntilLoaded(LineChart chart, int days) {
        // Polls up to 100 times at 100 ms, about 10 s, and returns early once the data has the
        // expected count and a non-zero last entry. On timeout it returns without failing, leaving
        // the assertions that follow to report the problem.
        for (int i = 0; i < 100; i++) {
            idle(100);
            if (chart.getData() != null) {
                List<Entry> entries = chart.getData().getDataSets().get(0).getEntries();
                // A data set of the right size whose last entry is still zero keeps the loop
                // polling, so an early load without today's drinks is not taken as the result.
                if (entries.size() == days && entries.get(days - 1).getY() > 0) {
                    return;
                }
            }
        }
    }
}
