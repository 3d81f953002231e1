package com.gallarel.drinkclock.home;

import android.support.v7.widget.RecyclerView;

import com.gallarel.drinkclock.ViewHolderBinder;

/**
 * Item callback that forwards the holder and position unchanged to HomeFragment.onDrinkingClick for the
 * captured fragment.
 */
final class HomeFragmentItemListener implements ViewHolderBinder {
    private final HomeFragment fragment;

    private HomeFragmentItemListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static ViewHolderBinder create(HomeFragment fragment) {
        return new HomeFragmentItemListener(fragment);
    }

    @Override
    public void onItemClick( RecyclerView.ViewHolder holder,  int position) {
        HomeFragment.onDrinkingClick( fragment, holder, position );
    }
}
