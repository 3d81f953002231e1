package com.gallarel.drinkclock.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallarel.drinkclock.ViewHolderBinder;

/**
 * Item callback that keeps the fragment, view, CupAdapter, RecyclerView and dialog it was created
 * with. It passes them, with the holder and the position as given, to HomeFragment.onCupClick.
 */
final class HomeFragmentItemActionListener implements ViewHolderBinder {
    private final HomeFragment fragment;
    private final View view;
    private final CupAdapter adapter;
    private final RecyclerView recyclerView;
    private final android.support.design.widget.BottomSheetDialog dialog;

    private HomeFragmentItemActionListener(HomeFragment fragment, View view, CupAdapter adapter, RecyclerView recyclerView, android.support.design.widget.BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.view = view;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.dialog = dialog;
    }

    public static ViewHolderBinder create(HomeFragment fragment, View view, CupAdapter adapter, RecyclerView recyclerView, android.support.design.widget.BottomSheetDialog dialog) {
        return new HomeFragmentItemActionListener(fragment, view, adapter, recyclerView, dialog);
    }

    @Override
    public void onItemClick( RecyclerView.ViewHolder holder,  int position) {
        HomeFragment.onCupClick( fragment, view, adapter, recyclerView, dialog, holder, position );
    }
}
