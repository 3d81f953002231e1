package com.gallarel.drinkclock.home;

import android.view.View;

/**
 * Click listener that forwards each click to HomeFragment.onAddDrinkingClick with the captured
 * fragment.
 */
final class HomeFragmentActionClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeFragmentActionClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeFragmentActionClickListener(fragment);
    }

    @Override
    public void onClick( View v) {
        HomeFragment.onAddDrinkingClick( fragment, v );
    }
}
