/*
 * Passes clicks on an input dialog to HomeFragment.onInputDialogClick with four objects captured
 * at creation: the view, the CupImageAdapter, the EditText and the bottom sheet dialog, plus the
 * clicked view. It passes the EditText itself rather than its text, so the handler reads whatever
 * was typed when the click happens.
 */
package com.gallarel.drinkclock.home;

import android.view.View;
import android.widget.EditText;

final class InputDialogClickListener implements View.OnClickListener {
    private final View view;
    private final CupImageAdapter owner;
    private final EditText input;
    private final android.support.design.widget.BottomSheetDialog dialog;

    private InputDialogClickListener(View view, CupImageAdapter owner, EditText input, android.support.design.widget.BottomSheetDialog dialog) {
        this.view = view;
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(View view,  CupImageAdapter owner, EditText input, android.support.design.widget.BottomSheetDialog dialog) {
        return new InputDialogClickListener(view, owner, input, dialog);
    }

    @Override
    public void onClick( View v) {
        HomeFragment.onInputDialogClick( view, owner, input, dialog, v );
    }
}
