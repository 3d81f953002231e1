/*
 * A Runnable that dismisses the bottom sheet dialog captured at creation. This lets the dismissal
 * be handed to anything that accepts a Runnable.
 */
package com.gallarel.drinkclock.home;

final class DialogDismissRunnable implements Runnable {
    private final android.support.design.widget.BottomSheetDialog dialog;

    private DialogDismissRunnable(android.support.design.widget.BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(android.support.design.widget.BottomSheetDialog dialog) {
        return new DialogDismissRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
