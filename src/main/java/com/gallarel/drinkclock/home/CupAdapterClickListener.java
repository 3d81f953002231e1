/*
 * Routes clicks on a CupAdapter row to CupAdapter.onItemClick with the adapter and holder. It
 * keeps the holder rather than a position, so the position is looked up when the click happens.
 */
package com.gallarel.drinkclock.home;

import android.view.View;

final class CupAdapterClickListener implements View.OnClickListener {
    private final CupAdapter adapter;
    private final CupAdapter.CupViewHolder holder;

    private CupAdapterClickListener(CupAdapter adapter, CupAdapter.CupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(CupAdapter adapter, CupAdapter.CupViewHolder holder) {
        return new CupAdapterClickListener(adapter, holder);
    }

    @Override
    public void onClick( View v) {
        CupAdapter.onItemClick(adapter, holder, v);
    }
}
