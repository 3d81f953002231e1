/*
 * Click listener for the second capacity button: it reports 0.5 to the view's listener, then
 * selects the first two buttons and bridge1. Because of this order, the callback runs before
 * fraction is updated.
 */
package com.gallarel.drinkclock.widget;

import android.view.View;

final class HalfClickListener implements android.view.View.OnClickListener {

    private final CapacityProgressView capacityView;

    private HalfClickListener(CapacityProgressView capacityView) {
        this.capacityView = capacityView;
    }

    public static View.OnClickListener create(CapacityProgressView capacityView) {
        return new HalfClickListener(capacityView);
    }

    @Override
    public void onClick(View v) {
        capacityView.notifyCapacityChanged(0.5f);
        capacityView.selectHalf();
    }
}
