/*
 * Takes the time a TimePickerDialog reports on confirm and passes it, with the activity fixed at
 * creation, to a static handler on DrinkGuideActivity. The callback itself carries no activity
 * reference.
 */
package com.gallarel.drinkclock;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Same shape as DrinkGuideTimeSetListener, but the chosen time goes to handleSleepTimeSet instead.
 */
final class DrinkGuideAlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final DrinkGuideActivity activity;

    private DrinkGuideAlarmTimeSetListener(DrinkGuideActivity activity) {
        this.activity = activity;
    }

    public static TimePickerDialog.OnTimeSetListener create(DrinkGuideActivity activity) {
        return new DrinkGuideAlarmTimeSetListener(activity);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay arrives in 24-hour form, 0 to 23, whatever mode the picker displays.
        DrinkGuideActivity.handleSleepTimeSet(activity, view, hourOfDay, minute);
    }
}
