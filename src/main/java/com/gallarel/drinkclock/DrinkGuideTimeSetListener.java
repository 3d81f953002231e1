/*
 * Connects a TimePickerDialog's confirm callback to DrinkGuideActivity.handleWakeupTimeSet. It
 * holds the activity given at creation, because the callback only receives the picker and the
 * time.
 */
package com.gallarel.drinkclock;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Passes the chosen hour (0-23), minute and picker to DrinkGuideActivity.handleWakeupTimeSet along with
 * the captured activity.
 */
final class DrinkGuideTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final DrinkGuideActivity activity;

    private DrinkGuideTimeSetListener(DrinkGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so callers must go through this factory; each call builds a new
     * listener.
     */
    public static TimePickerDialog.OnTimeSetListener create(DrinkGuideActivity activity) {
        return new DrinkGuideTimeSetListener(activity);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        DrinkGuideActivity.handleWakeupTimeSet(activity, timePicker, hourOfDay, minute);
    }
}
