package com.gallarel.drinkclock;

import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Forwards dialog button clicks to ChangeWeightActivity.handleWakeTimeConfirm. It passes the
 * TimePicker captured at creation so the handler can read it.
 */
final class ChangeWeightPickerClickListener implements DialogInterface.OnClickListener {
    private final ChangeWeightActivity activity;
    private final TimePicker picker;

    private ChangeWeightPickerClickListener(ChangeWeightActivity activity, TimePicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    public static DialogInterface.OnClickListener create(ChangeWeightActivity activity, TimePicker picker) {
        return new ChangeWeightPickerClickListener(activity, picker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChangeWeightActivity.handleWakeTimeConfirm(activity, picker, dialog, which);
    }
}
