/*
 * Click listener for the third capacity button: it reports 0.75 to the view's listener, then
 * selects three buttons with bridge1 and bridge2. Because of this order, the callback runs before
 * fraction is updated.
 */
package com.gallarel.drinkclock.widget;

import android.view.View;

final class ThreeQuarterClickListener implements android.view.View.OnClickListener {

    private final CapacityProgressView capacityView;

    private ThreeQuarterClickListener(CapacityProgressView capacityView) {
        this.capacityView = capacityView;
    }

    public static View.OnClickListener create(CapacityProgressView capacityView) {
        return new ThreeQuarterClickListener(capacityView);
    }

    @Override
    public void onClick(View v) {
        capacityView.notifyCapacityChanged(0.75f);
        capacityView.selectThreeQuarters();
    }
}
