/*
 * Lists drink records in a RecyclerView and, while reminderEnabled, adds one last row showing the
 * next reminder time. The constructor registers the adapter with the default EventBus so onEvent
 * can redraw that row; unregister takes it off the bus. bindViewHolder fills each record row from
 * the list and from CupManager's cup for that record. Clicks go through
 * DrinkingAdapterClickListener and the static onItemClick to the listener set by
 * setItemClickListener. addDrinking and removeDrinking change the list and notify the matching
 * range.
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
import com.gallarel.drinkclock.TextItem;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.TimeFormatter;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.ViewHolderBinder;
import com.gallarel.drinkclock.notification.NotificationReceiver;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.repository.CupManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrinkingAdapter extends RecyclerView.Adapter {
    private List<DwDrinking> drinkings;
    /**
     * Formats hours and minutes for the reminder row, using the default locale at the time of
     * construction.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private boolean reminderEnabled = true;

    public DrinkingAdapter(List<DwDrinking> drinkings) {
        // A null list is replaced by an empty one, so the add, remove and get methods can use
        // drinkings without a null check.
        if (drinkings != null) {
            this.drinkings = drinkings;
        } else {
            this.drinkings = new ArrayList<>();
        }
        EventBus.getDefault().register(this);
    }

    public DrinkingViewHolder createDrinkingViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_drinking, parent, false);
        DrinkingViewHolder holder = new DrinkingViewHolder(view);
        // The listener is attached once per holder here, not on each bind. It reads the position
        // when the click happens.
        holder.itemView.setOnClickListener(DrinkingAdapterClickListener.create(this, holder));
        return holder;
    }

    static void onItemClick(DrinkingAdapter adapter, DrinkingViewHolder holder, View view) {
        if (adapter.itemClickListener != null) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
            // pending, and that value is passed on unchanged. With no listener set, the click is
            // ignored.
            adapter.itemClickListener.onItemClick(holder, holder.getAdapterPosition());
        }
    }

    public void bindViewHolder(DrinkingViewHolder holder, int position) {
        // The reminder row is the last position. With 3 records the count is 4: positions 0–2 show
        // records and position 3 shows the reminder.
        if (reminderEnabled && position + 1 == getItemCount()) {
            holder.cupImage.setImageResource(R.drawable.cotent_reminderset_icon_turnon);
            holder.capacityText.setText(R.string.home_time_reminder);
            holder.timeText.setText(formatNextDrinkingTime(timeFormat));
        } else {
            DwDrinking drinking = drinkings.get(position);
            // The cup is found by the record's cup id. If no cup is found, the image and capacity
            // are not set.
            DwCup cup = CupManager.getInstance().getCup(drinking.getCupId());
            if (cup != null) {
                holder.cupImage.setImageResource(cup.getDrawableRedId());
                // The amount shown is cup capacity times drankPercent, formatted and trimmed, then
                // a space and the unit label. Here the label is not lower-cased, unlike in
                // CupAdapter.
                holder.capacityText.setText((FloatFormatter.formatDecimal(VolumeUnits.getCupCapacity(cup) * drinking.getDrankPercent()).trim()) + " "
                        + holder.itemView.getResources().getString(VolumeUnits.getUnitLabelRes()));
            }
            holder.timeText.setText(TimeFormatter.formatTime(drinking.getCreateTime()));
        }
    }

    /**
     * The next drinking time (with snooze) as the reminder row shows it, or null when the reminder
     * type shows none. The ongoing notification shows it the same way.
     */
    public static String formatNextDrinkingTime(DateFormat timeFormat) {
        if (Settings.getReminderType() == 2) {
            return timeFormat.format(new Date(Settings.getNextDrinkingTimeWithSnooze()));
        } else if (Settings.getReminderType() == 0) {
            return null;
        } else {
            // For any other reminder type, the time is shown only when getDayProgress times the
            // daily goal is greater than the amount drunk. For example, progress 0.5 and goal 2000
            // give 1000: with 800 drunk the time is shown, and with 1200 drunk the method returns
            // null.
            if (NotificationReceiver.getDayProgress() * VolumeUnits.getDailyGoalInUnit() > Settings.getDrankAmount()) {
                return timeFormat.format(new Date(Settings.getNextDrinkingTimeWithSnooze()));
            } else {
                return null;
            }
        }
    }

    @Override
    public DrinkingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrinkingViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DrinkingViewHolder) holder, position);
    }

    ViewHolderBinder itemClickListener;

    public void setItemClickListener(ViewHolderBinder itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public DwDrinking getDrinking(int index) {
        // Returns null for any index outside the list, including the reminder row. With 3 records,
        // index 3 gives null.
        return index >= 0 && index <= drinkings.size() - 1 ? drinkings.get(index) : null;
    }

    public static class DrinkingViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cupImage;
        public final TextView capacityText;
        public final TextView timeText;

        public DrinkingViewHolder(View v) {
            super(v);
            cupImage = v.findViewById(R.id.cup);
            capacityText = v.findViewById(R.id.capacity);
            timeText = v.findViewById(R.id.time);
        }
    }

    @Override
    public int getItemCount() {
        int count = (drinkings == null ? 0 : drinkings.size());
        // The count is the number of records plus one for the reminder row.
        if (reminderEnabled) {
            count++;
        }
        return count;
    }

    public void removeDrinking(int position) {
        // Out-of-range positions are ignored. Only a record row is removed, and the reminder row
        // moves up by one.
        if (position >= 0 && position <= drinkings.size() - 1) {
            drinkings.remove(position);
            notifyItemRangeRemoved(position, 1);
        }
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public void addDrinking(DwDrinking newDrinking) {
        // Appends after the last record and before the reminder row. With 3 records, the new one
        // lands at position 3 and the reminder row moves to 4.
        drinkings.add(drinkings.size(), newDrinking);
        notifyItemRangeInserted(drinkings.size() - 1, 1);
    }

    /**
     * ThreadMode.MAIN makes the bus deliver on the main thread, where notifyItemChanged has to
     * run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextItem event) {
        switch (event.text) {
            case "reminder_time_with_snooze_changed":
                // Both event texts redraw only the last row, which is the reminder row while
                // reminderEnabled, so formatNextDrinkingTime computes its time again.
                notifyItemChanged(getItemCount() - 1);
                break;
            case "should_update_data":
                notifyItemChanged(getItemCount() - 1);
                break;
            default:
                break;
        }
    }

    public void unregister() {
        // Takes the adapter off the bus. Until this is called, the bus keeps the reference it got
        // from the constructor's register call.
        EventBus.getDefault().unregister(this);
    }
}
