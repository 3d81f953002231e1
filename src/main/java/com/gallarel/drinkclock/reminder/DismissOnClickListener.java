/*
 * Click listener that hides a fixed target view, which need not be the clicked view, by setting it
 * to GONE; instances come from create.
 */
package com.gallarel.drinkclock.reminder;

import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {

    private final View target;

    private DismissOnClickListener(View target) {
        this.target = target;
    }

    public static View.OnClickListener create(View target) {
        return new DismissOnClickListener(target);
    }

    @Override public void onClick(View v) {
        target.setVisibility(View.GONE);
    }
}
