/*
 * Click listener for the fourth capacity button: it reports 1 to the view's listener, then selects
 * all four buttons and three bridges. Because of this order, the callback runs before fraction is
 * updated.
 */
package com.gallarel.drinkclock.widget;

import android.view.View;

final class FullClickListener implements android.view.View.OnClickListener {

    private final CapacityProgressView capacityView;

    private FullClickListener(CapacityProgressView capacityView) {
        this.capacityView = capacityView;
    }

    public static View.OnClickListener create(CapacityProgressView capacityView) {
        return new FullClickListener(capacityView);
    }

    @Override
    public void onClick(View v) {
        capacityView.notifyCapacityChanged(1f);
        capacityView.selectFull();
    }
}
