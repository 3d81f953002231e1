/*
 * Shows a cup list in a RecyclerView with one extra "add" row at position 0, so adapter position n
 * maps to list element n-1. onCreateViewHolder and onBindViewHolder hand off to
 * createCupViewHolder and bindViewHolder, which choose the layout by view type and fill the cup
 * rows. Each bound row gets a CupAdapterClickListener, which goes back through the static
 * onItemClick to the listener set by setItemClickListener.
 */
package com.gallarel.drinkclock.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.ViewHolderBinder;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;

import java.util.List;

public class CupAdapter extends RecyclerView.Adapter {
    private List<DwCup> cups;

    public CupAdapter(List<DwCup> cups) {
        this.cups = cups;
    }

    public CupViewHolder createCupViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0, the add row at position 0, inflates item_cup_add. Every other type inflates
        // item_cup, matching getItemViewType.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_cup_add, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_cup, parent, false);
        }
        return new CupViewHolder(view);
    }

    public void bindViewHolder(CupViewHolder holder, int position) {
        if (position != 0) {
            // Holders are recycled, so visibility and background are reset before the row is
            // filled. Without the reset, a row that was highlighted before would keep the
            // selection background.
            holder.capacityView.setVisibility(View.VISIBLE);
            //noinspection deprecation
            holder.itemView.setBackgroundDrawable(null);
            // Skip past the add row: position 3 reads list element 2.
            DwCup cup = cups.get(position - 1);
            if (cup != null) {
                holder.image.setImageResource(cup.getDrawableRedId());
                // The text is the formatted capacity, a space, and the unit label in lower case.
                holder.capacityView.setText(FloatFormatter.formatDecimal(VolumeUnits.getCupCapacity(cup))
                        + " " + holder.itemView.getResources().getString(VolumeUnits.getUnitLabelRes()).toLowerCase());
                // Only the row whose cup id equals Settings.getCurrentCapId gets the selection
                // background.
                if (cup.getId() == Settings.getCurrentCapId()) {
                    holder.itemView.setBackgroundResource(R.drawable.item_cup_select_bg);
                }
            }
        }
        // A new listener is made on every bind. It holds the holder, not the bound position.
        holder.itemView.setOnClickListener(CupAdapterClickListener.create(this, holder));
    }

    static void onItemClick(CupAdapter adapter, CupViewHolder holder, View view) {
        if (adapter.itemClickListener != null) {
            // The position is read at click time with getAdapterPosition, so it gives the row's
            // current place and not where it was bound. With no listener set, the click is
            // dropped.
            adapter.itemClickListener.onItemClick(holder, holder.getAdapterPosition());
        }
    }

    @Override
    public CupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CupViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    ViewHolderBinder itemClickListener;

    /**
     * Takes an adapter position, not a list index, so the add row's offset is subtracted here.
     */
    public DwCup getCup(int index) {
        return cups.get(index - 1);
    }

    public static class CupViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public TextView capacityView;

        public CupViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.cup_img);
            capacityView = v.findViewById(R.id.capacity);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the add row. A null list gives a count of 1, just the
        // add row.
        return (cups == null ? 0 : cups.size()) + 1;
    }

    public void setItemClickListener(ViewHolderBinder itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
