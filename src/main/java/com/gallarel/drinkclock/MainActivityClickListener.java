/*
 * Turns view clicks into a static call on MainActivity. The activity is fixed at creation because
 * the click callback only supplies the view.
 */
package com.gallarel.drinkclock;

import android.view.View;

/**
 * Forwards every click, with the captured activity, to MainActivity.handleAppWallClick.
 */
final class MainActivityClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to build one; each call returns a new listener bound to its activity.
     */
    public static View.OnClickListener create(MainActivity activity) {
        return new MainActivityClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        MainActivity.handleAppWallClick(activity, v);
    }
}
