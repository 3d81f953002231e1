/*
 * Backs a horizontal picker of cup images. A parallel boolean array keeps at most one entry
 * selected, starting with index 0. Binding draws a highlight background on the selected cell only,
 * and a tap is forwarded to the ViewHolderBinder listener. selectIndex moves the selection and
 * redraws every cell, and getSelectedIndex reads the choice back when a custom cup is saved.
 */
package com.gallarel.drinkclock.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.ViewHolderBinder;

public class CupImageAdapter extends RecyclerView.Adapter<CupImageAdapter.CupImageViewHolder>{

    private int[] cupImages;
    private boolean[] selected;
    ViewHolderBinder listener;

    public CupImageAdapter(int[] cupImages) {
        this.cupImages = cupImages;
        selected = new boolean[this.cupImages.length];
        selected[0] = true;
    }

    @Override
    public CupImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_cup, parent, false);
        return new CupImageViewHolder(view);
    }

    /**
     * Sets only the matching slot and clears all others. An index outside the array clears every
     * slot, so getSelectedIndex then falls back to 0. The whole list is redrawn because both the
     * old and the new highlight change.
     */
    public void selectIndex(int index){
        for(int i = 0; i<selected.length;i++){
            if(i==index) {
                selected[i]=true;
            }else{
                selected[i]=false;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex(){
        for(int i = 0; i<selected.length;i++){
            if(selected[i]) {
                return i;
            }
        }
        // Reached only when no slot is set, so callers get index 0 instead of an invalid value.
        return 0;
    }

    public void setListener(ViewHolderBinder listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CupImageViewHolder holder, final int position) {
        holder.image.setImageResource(cupImages[position]);
        if(selected[position]){
            holder.itemView.setBackgroundResource(R.drawable.item_cup_select_bg);

        }else{
            holder.itemView.setBackgroundDrawable(null);
        }
        holder.itemView.setOnClickListener(HolderClickListener.create(this, holder));
    }

    static void onItemClick(CupImageAdapter adapter, CupImageViewHolder holder, View v) {
        if (adapter.listener != null) {
            // Reads the holder's current adapter position at click time instead of the position
            // captured when it was bound.
            adapter.listener.onItemClick(holder, holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return cupImages == null? 0  : cupImages.length;
    }

    public static class CupImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public CupImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.cap);
        }
    }
}
