package com.gallarel.drinkclock;

import android.content.DialogInterface;

/**
 * Has no state and is shared as one instance. Cancel clicks go to
 * ChangeWeightActivity.handleWakeTimeCancel.
 */
final class ChangeWeightCancelListener implements DialogInterface.OnClickListener {
    private static final ChangeWeightCancelListener INSTANCE = new ChangeWeightCancelListener();

    private ChangeWeightCancelListener() {}

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChangeWeightActivity.handleWakeTimeCancel(dialog, which);
    }
}
