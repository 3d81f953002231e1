package com.gallarel.drinkclock.home;

import android.view.View;

/**
 * Click listener that forwards every click to HomeFragment.onAddCupClick with the captured fragment.
 */
final class HomeFragmentClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeFragmentClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeFragmentClickListener(fragment);
    }

    @Override
    public void onClick( View v) {
        HomeFragment.onAddCupClick(fragment, v);
    }
}
