/*
 * Turns a view click into a static call on DrinkGuideActivity. It carries the activity stored at
 * creation, because the click callback only supplies the view.
 */
package com.gallarel.drinkclock;

import android.view.View;

/**
 * Forwards clicks, with the activity captured at creation, to
 * DrinkGuideActivity.handleGenderClick.
 */
final class DrinkGuideSimpleClickListener implements View.OnClickListener {
    private final DrinkGuideActivity activity;

    private DrinkGuideSimpleClickListener(DrinkGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Private constructor makes this the only factory; each call returns a new listener.
     */
    public static View.OnClickListener create(DrinkGuideActivity activity) {
        return new DrinkGuideSimpleClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        DrinkGuideActivity.handleGenderClick(activity, v);
    }
}
