package com.gallarel.drinkclock.home;

import android.support.v7.widget.RecyclerView;

import com.gallarel.drinkclock.ViewHolderBinder;

/**
 * Item callback that forwards the holder and position unchanged to HomeFragment.onCupImageClick
 * with the captured CupImageAdapter.
 */
final class AdapterItemListener implements ViewHolderBinder {
    private final CupImageAdapter owner;

    private AdapterItemListener(CupImageAdapter owner) {
        this.owner = owner;
    }

    public static ViewHolderBinder create(CupImageAdapter owner) {
        return new AdapterItemListener(owner);
    }

    @Override
    public void onItemClick( RecyclerView.ViewHolder holder,  int position) {
        HomeFragment.onCupImageClick( owner, holder, position );
    }
}
