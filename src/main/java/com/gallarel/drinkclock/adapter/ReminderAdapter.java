/*
 * Binds a list of reminders to grid cells. onCreateViewHolder inflates a cell whose holder looks
 * up its three views once, and onBindViewHolder fills them from the reminder at that position and
 * sets the cell's click listener. The list is held by reference, not copied, so its owner must
 * call a notify method after changing it.
 */
package com.gallarel.drinkclock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.bean.Reminder;

import java.util.ArrayList;

/**
 * The grid of activity reminders: each cell shows the reminder's icon, name and whether it is on,
 * and a tap is handed to the OnReminderClickListener with the cell's position.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

    public interface OnReminderClickListener {
        void onReminderClick(ReminderViewHolder viewHolder, Reminder reminder, int position);
    }

    /**
     * This is the same list object the caller passed in, so the caller's adds and removes show up
     * here.
     */
    private final ArrayList<Reminder> reminders;
    /**
     * May stay null, and taps are then ignored.
     */
    private OnReminderClickListener onReminderClickListener;

    public ReminderAdapter(ArrayList<Reminder> reminders) {
        this.reminders = reminders;
    }

    public void setOnReminderClickListener(OnReminderClickListener onReminderClickListener) {
        this.onReminderClickListener = onReminderClickListener;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout's params without adding the
        // view, which RecyclerView does itself.
        return new ReminderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReminderViewHolder holder, int position) {
        Reminder reminder = reminders.get(position);
        holder.iconView.setImageResource(reminder.getDrawableId());
        holder.nameText.setText(reminder.getNameId());
        holder.stateText.setText(reminder.isOpen() ? R.string.reminder_on : R.string.reminder_off);
        // A new listener is set on every bind, replacing the one from the holder's previous
        // position.
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because items may
            // have moved since; NO_POSITION means the holder is being removed or the data changed
            // before a new layout, and such a tap is dropped.
            int current = holder.getAdapterPosition();
            if (onReminderClickListener != null && current != RecyclerView.NO_POSITION) {
                onReminderClickListener.onReminderClick(holder, reminders.get(current), current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    /**
     * Caches the cell's views so that binding skips findViewById.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;
        final TextView stateText;

        ReminderViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_reminder_icon);
            nameText = itemView.findViewById(R.id.tv_reminder_name);
            stateText = itemView.findViewById(R.id.tv_reminder_state);
        }
    }
}
