/*
 * Shows one row per reminder time plus a final "add" row, so position size() is always the add row
 * and lower positions are times. A tap on a row opens the time picker and a tap on a row's remove
 * view opens a confirmation. The callbacks of those dialogs edit the shared list, then call
 * changed(), which redraws every row and passes the same list to the listener. The list belongs to
 * the Reminder given to the constructor, so every edit lands directly on that object.
 */
package com.gallarel.drinkclock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.widget.ReminderSettingsDialog;
import com.gallarel.drinkclock.widget.TimePickerAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edits one reminder's time list in place: a row per time (a tap changes it in a
 * TimePickerAlertDialog, "remove" asks in a ReminderSettingsDialog first), then a last row that
 * adds a time. Every change is reported to the OnRemindTimeListener.
 */
public class ReminderSettingsAdapter extends RecyclerView.Adapter<ReminderSettingsAdapter.TimeViewHolder> {

    public interface OnRemindTimeListener {
        void onRemindTimesChanged(List<Reminder.ReminderTime> times);
    }

    /**
     * The Reminder's own list, not a copy: getRemindTimeList returns its field, so set, add and
     * remove here change that Reminder.
     */
    private final List<Reminder.ReminderTime> times;
    private OnRemindTimeListener onRemindTimeListener;
    /**
     * Held in a field so the picker's OK callback can dismiss its own dialog; each pickTime call
     * replaces it.
     */
    private TimePickerAlertDialog timePickerDialog;

    public ReminderSettingsAdapter(Reminder reminder) {
        this.times = reminder.getRemindTimeList();
    }

    public void setOnRemindTimeListener(OnRemindTimeListener onRemindTimeListener) {
        this.onRemindTimeListener = onRemindTimeListener;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder_time, parent, false));
    }

    @Override
    public void onBindViewHolder(final TimeViewHolder holder, int position) {
        // With two times, positions 0 and 1 bind times and position 2 binds the add row.
        if (position < times.size()) {
            Reminder.ReminderTime time = times.get(position);
            // Zero-padded 24-hour text, for example hour 7 and minute 5 give "07:05".
            holder.timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", time.getHour(), time.getMinute()));
            holder.removeView.setVisibility(View.VISIBLE);
            // The position is read from the holder when the remove view is tapped, not captured at
            // bind time, so the row's current position is used.
            holder.removeView.setOnClickListener(v -> confirmRemove(v.getContext(), holder.getAdapterPosition()));
        } else {
            holder.timeText.setText(R.string.reminder_settings_add_time);
            // Visibility is set in both branches because a recycled holder may come from a time
            // row whose remove view was shown.
            holder.removeView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> pickTime(v.getContext(), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The extra row is the add row, so an empty list still shows one row.
        return times.size() + 1;
    }

    /**
     * Opens the picker on the time at position, or on the current time for the "add" row. The
     * picker stays open after OK until the listener dismisses it.
     */
    private void pickTime(Context context, final int position) {
        Calendar now = Calendar.getInstance();
        // An existing time starts the picker on its value; the add row starts it on the current
        // hour and minute.
        boolean existing = position < times.size();
        int hour = existing ? times.get(position).getHour() : now.get(Calendar.HOUR_OF_DAY);
        int minute = existing ? times.get(position).getMinute() : now.get(Calendar.MINUTE);
        timePickerDialog = new TimePickerAlertDialog(context, (view, hourOfDay, minuteOfHour) -> {
            Reminder.ReminderTime time = new Reminder.ReminderTime(hourOfDay, minuteOfHour);
            // For the add row, position equals size(), so OK appends the new time instead of
            // replacing one.
            if (position < times.size()) {
                times.set(position, time);
            } else {
                times.add(time);
            }
            timePickerDialog.dismiss();
            changed();
        }, hour, minute, DateFormat.is24HourFormat(context));
        timePickerDialog.show();
    }

    private void confirmRemove(Context context, final int position) {
        final ReminderSettingsDialog dialog = new ReminderSettingsDialog(context);
        dialog.setMessage(context.getString(R.string.reminder_settings_remove_time));
        dialog.setYesButton(context.getString(android.R.string.ok), v -> {
            // Removes by the position taken when the dialog opened; Cancel leaves the list
            // unchanged.
            times.remove(position);
            dialog.dismiss();
            changed();
        });
        dialog.setCancelButton(context.getString(android.R.string.cancel), v -> dialog.dismiss());
        dialog.show();
    }

    private void changed() {
        // Every row is rebound because an add or a remove shifts positions and moves the add row.
        notifyDataSetChanged();
        // The listener is optional; without one, edits still reach the Reminder's list.
        if (onRemindTimeListener != null) {
            onRemindTimeListener.onRemindTimesChanged(times);
        }
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        final TextView timeText;
        final View removeView;

        TimeViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_reminder_time);
            removeView = itemView.findViewById(R.id.tv_reminder_time_remove);
        }
    }
}
