package com.gallarel.drinkclock;

import android.view.View;

import java.util.Calendar;

/**
 * Holds the given Calendar reference without copying it. Every click hands that same object to
 * DrinkGuideActivity.handleSleepTimeClick.
 */
final class DrinkGuideDateClickListener implements View.OnClickListener {
    private final DrinkGuideActivity activity;
    private final Calendar calendar;

    private DrinkGuideDateClickListener(DrinkGuideActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    public static View.OnClickListener create(DrinkGuideActivity activity, Calendar calendar) {
        return new DrinkGuideDateClickListener(activity, calendar);
    }

    @Override
    public void onClick(View v) {
        DrinkGuideActivity.handleSleepTimeClick(activity, calendar, v);
    }
}
