/*
 * Click listener for the first capacity button: it reports 0.25 to the view's listener, then
 * selects only the first button and clears every bridge. Because of this order, the callback runs
 * before fraction is updated.
 */
package com.gallarel.drinkclock.widget;

import android.view.View;

final class QuarterClickListener implements android.view.View.OnClickListener {

    private final CapacityProgressView capacityView;

    private QuarterClickListener(CapacityProgressView capacityView) {
        this.capacityView = capacityView;
    }

    public static View.OnClickListener create(CapacityProgressView capacityView) {
        return new QuarterClickListener(capacityView);
    }

    @Override
    public void onClick(View v) {
        capacityView.notifyCapacityChanged(0.25f);
        capacityView.selectQuarter();
    }
}
