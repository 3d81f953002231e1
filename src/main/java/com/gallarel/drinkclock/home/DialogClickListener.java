/*
 * Forwards each click to HomeFragment.onDialogClick, passing the AlertDialog captured at creation
 * and the view that was clicked.
 */
package com.gallarel.drinkclock.home;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class DialogClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    private DialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(AlertDialog dialog) {
        return new DialogClickListener(dialog);
    }

    @Override
    public void onClick( View v) {
        HomeFragment.onDialogClick( dialog, v );
    }
}
