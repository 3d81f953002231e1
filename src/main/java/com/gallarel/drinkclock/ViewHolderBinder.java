package com.gallarel.drinkclock;

import android.support.v7.widget.RecyclerView;

/**
 * Told of a click on the item at position, with its holder.
 */
public interface ViewHolderBinder {
    void onItemClick(RecyclerView.ViewHolder holder, int position);
}
