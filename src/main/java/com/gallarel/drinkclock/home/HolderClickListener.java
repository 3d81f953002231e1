/*
 * Routes clicks on a CupImageAdapter row to CupImageAdapter.onItemClick with the adapter and
 * holder captured at creation. Because it keeps the holder and not a fixed position, the handler
 * can read the current position at click time.
 */
package com.gallarel.drinkclock.home;

import android.view.View;

final class HolderClickListener implements View.OnClickListener {
    private final CupImageAdapter adapter;
    private final CupImageAdapter.CupImageViewHolder holder;

    private HolderClickListener(CupImageAdapter adapter, CupImageAdapter.CupImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(CupImageAdapter adapter, CupImageAdapter.CupImageViewHolder holder) {
        return new HolderClickListener(adapter, holder);
    }

    @Override
    public void onClick( View v) {
        CupImageAdapter.onItemClick(adapter, holder, v);
    }
}
