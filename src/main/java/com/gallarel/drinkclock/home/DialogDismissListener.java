/*
 * A single stateless instance that passes each dismissed dialog to HomeFragment.onDialogDismiss.
 * Because it holds nothing, the same instance serves every dialog.
 */
package com.gallarel.drinkclock.home;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private static final DialogDismissListener instance = new DialogDismissListener();

    private DialogDismissListener() {
    }

    public static DialogInterface.OnDismissListener getInstance() {
        return instance;
    }

    @Override
    public void onDismiss( DialogInterface dialog) {
        HomeFragment.onDialogDismiss( dialog );
    }
}
