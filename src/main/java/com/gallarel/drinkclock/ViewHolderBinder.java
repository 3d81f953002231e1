package com.gallarel.drinkclock;

import android.support.v7.widget.RecyclerView;

/**
 * Fills the given holder with the data for the item at position.
 */
public interface ViewHolderBinder {
    void bindViewHolder(RecyclerView.ViewHolder holder, int position);
}
