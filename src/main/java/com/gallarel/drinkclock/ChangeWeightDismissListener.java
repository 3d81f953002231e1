package com.gallarel.drinkclock;

import android.content.DialogInterface;

/**
 * Has no state, so one shared instance serves every dialog. Clicks go to
 * ChangeWeightActivity.handleSleepTimeCancel.
 */
final class ChangeWeightDismissListener implements DialogInterface.OnClickListener {
    private static final ChangeWeightDismissListener INSTANCE = new ChangeWeightDismissListener();

    private ChangeWeightDismissListener() {}

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChangeWeightActivity.handleSleepTimeCancel(dialog, which);
    }
}
