/*
 * Turns a view click into a static call on DrinkGuideActivity. It carries the activity stored at
 * creation, because View.OnClickListener only supplies the clicked view.
 */
package com.gallarel.drinkclock;

import android.view.View;

/**
 * Forwards clicks, with the activity captured at creation, to DrinkGuideActivity.handleUnitClick.
 */
final class DrinkGuideOtherClickListener implements View.OnClickListener {
    private final DrinkGuideActivity activity;

    private DrinkGuideOtherClickListener(DrinkGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Private constructor leaves this as the only factory; every call gives a new listener.
     */
    public static View.OnClickListener create(DrinkGuideActivity activity) {
        return new DrinkGuideOtherClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        DrinkGuideActivity.handleUnitClick(activity, v);
    }
}
