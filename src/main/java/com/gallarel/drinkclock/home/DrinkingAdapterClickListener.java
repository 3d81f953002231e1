/*
 * Routes clicks on a drink row to DrinkingAdapter.onItemClick with the adapter and holder captured
 * at creation. Because it keeps the holder and not a position, the position is read at click time
 * and stays right after inserts or removals.
 */
package com.gallarel.drinkclock.home;

import android.view.View;

final class DrinkingAdapterClickListener implements View.OnClickListener {
    private final DrinkingAdapter adapter;
    private final DrinkingAdapter.DrinkingViewHolder holder;

    private DrinkingAdapterClickListener(DrinkingAdapter adapter, DrinkingAdapter.DrinkingViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(DrinkingAdapter adapter, DrinkingAdapter.DrinkingViewHolder holder) {
        return new DrinkingAdapterClickListener(adapter, holder);
    }

    @Override
    public void onClick( View v) {
        DrinkingAdapter.onItemClick(adapter, holder, v);
    }
}
