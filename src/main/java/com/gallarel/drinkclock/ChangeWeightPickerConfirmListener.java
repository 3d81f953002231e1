/*
 * Adapts a dialog button click into a static call on ChangeWeightActivity, so the handler gets the
 * activity and picker fixed when the listener was built, plus the dialog and the code of the
 * button clicked.
 */
package com.gallarel.drinkclock;

import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Forwards confirm clicks, along with the captured activity and TimePicker, to
 * ChangeWeightActivity.handleSleepTimeConfirm.
 */
final class ChangeWeightPickerConfirmListener implements DialogInterface.OnClickListener {
    private final ChangeWeightActivity activity;
    private final TimePicker picker;

    private ChangeWeightPickerConfirmListener(ChangeWeightActivity activity, TimePicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    /**
     * The constructor is private, so this is the only way to get one; each call returns a new
     * listener tied to its own pair.
     */
    public static DialogInterface.OnClickListener create(ChangeWeightActivity activity, TimePicker picker) {
        return new ChangeWeightPickerConfirmListener(activity, picker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChangeWeightActivity.handleSleepTimeConfirm(activity, picker, dialog, which);
    }
}
