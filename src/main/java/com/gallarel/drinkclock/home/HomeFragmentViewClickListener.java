package com.gallarel.drinkclock.home;

import android.view.View;

/**
 * Click listener that forwards each click to HomeFragment.onProgressClick with the captured
 * fragment.
 */
final class HomeFragmentViewClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeFragmentViewClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeFragmentViewClickListener(fragment);
    }

    @Override
    public void onClick( View v) {
        HomeFragment.onProgressClick(fragment, v);
    }
}
