/*
 * Shows the stored reminders in a two-column grid and opens the settings screen for the tapped
 * one. onCreateView builds the view, the list and the adapter once and reuses them on later calls.
 * initReminders loads the list, seeds six defaults when it is empty, then assigns the display and
 * notification resources by position. A click starts ReminderSettingsActivity with the position,
 * and onActivityResult refreshes either that row or the whole grid.
 */
package com.gallarel.drinkclock.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.adapter.ReminderAdapter;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.fragment.BaseFragment;

import java.util.ArrayList;

public class ReminderFragment extends BaseFragment implements ReminderAdapter.OnReminderClickListener {
    /**
     * Filled by initReminders and handed to the adapter, so it is set before the adapter is built.
     */
    private ArrayList<Reminder> reminders;
    private RecyclerView recyclerView;
    private ReminderAdapter adapter;
    /**
     * Non-null after the first onCreateView, which makes later calls return the same view without
     * inflating or creating a new adapter.
     */
    private View rootView;

    @Override
    public String getName() {
        return "BaseFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_reminder,container,false);

            recyclerView = rootView.findViewById(R.id.rv_remind_container);

            initReminders();

            adapter = new ReminderAdapter(reminders);
            adapter.setOnReminderClickListener(this);
            // Two columns, so the six reminders fill three rows.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    private void initReminders(){
        reminders = ReminderStore.getInstance().loadReminders();
        // An empty store is seeded with six defaults in a fixed order: index 0 jogging, 1 workout,
        // 2 pills, 3 relaxing, 4 sleeping, 5 breakfast.
        if (reminders.size() == 0) {
            reminders.add(new Reminder(R.string.reminder_title_jogging,
                    R.drawable.ic_reminder_jogging));
            reminders.add(new Reminder(R.string.reminder_title_workout,
                    R.drawable.ic_reminder_workout));
            reminders.add(new Reminder(R.string.reminder_title_pills,
                    R.drawable.ic_reminder_pills));
            reminders.add(new Reminder(R.string.reminder_title_relaxing,
                    R.drawable.ic_reminder_relaxing));
            reminders.add(new Reminder(R.string.reminder_title_sleeping,
                    R.drawable.ic_reminder_sleeping));
            reminders.add(new Reminder(R.string.reminder_title_breakfast,
                    R.drawable.ic_reminder_breakfast));
        }

        // The blocks below index 0 to 5 directly, so the list must hold at least six entries or
        // get throws IndexOutOfBoundsException. Each load overwrites these ids by position, so
        // what a stored reminder held for them is replaced with the current resource ids.
        reminders.get(0).setNameId(R.string.reminder_title_jogging);
        reminders.get(1).setNameId(R.string.reminder_title_workout);
        reminders.get(2).setNameId(R.string.reminder_title_pills);
        reminders.get(3).setNameId(R.string.reminder_title_relaxing);
        reminders.get(4).setNameId(R.string.reminder_title_sleeping);
        reminders.get(5).setNameId(R.string.reminder_title_breakfast);

        reminders.get(0).setNotificationDrawableId(R.drawable.ic_reminder_jogging_notification);
        reminders.get(1).setNotificationDrawableId(R.drawable.ic_reminder_workout_notification);
        reminders.get(2).setNotificationDrawableId(R.drawable.ic_reminder_pills_notification);
        reminders.get(3).setNotificationDrawableId(R.drawable.ic_reminder_relaxing_notification);
        reminders.get(4).setNotificationDrawableId(R.drawable.ic_reminder_sleeping_notification);
        reminders.get(5).setNotificationDrawableId(R.drawable.ic_reminder_breakfast_notification);

        reminders.get(0).setNotificationPositiveText(R.string.noti_remind_action_positive);
        reminders.get(1).setNotificationPositiveText(R.string.noti_remind_action_positive);
        reminders.get(2).setNotificationPositiveText(R.string.noti_remind_action_positive);
        reminders.get(3).setNotificationPositiveText(R.string.noti_remind_action_positive);
        reminders.get(4).setNotificationPositiveText(R.string.noti_remind_action_positive);
        reminders.get(5).setNotificationPositiveText(R.string.noti_remind_action_positive);

        reminders.get(0).setNotificationNegativeText(R.string.noti_remind_action_negative);
        reminders.get(1).setNotificationNegativeText(R.string.noti_remind_action_negative);
        reminders.get(2).setNotificationNegativeText(R.string.noti_remind_action_negative);
        reminders.get(3).setNotificationNegativeText(R.string.noti_remind_action_negative);
        reminders.get(4).setNotificationNegativeText(R.string.noti_remind_action_negative);
        reminders.get(5).setNotificationNegativeText(R.string.noti_remind_action_negative);

        reminders.get(0).setDrawableId(R.drawable.ic_reminder_jogging);
        reminders.get(1).setDrawableId(R.drawable.ic_reminder_workout);
        reminders.get(2).setDrawableId(R.drawable.ic_reminder_pills);
        reminders.get(3).setDrawableId(R.drawable.ic_reminder_relaxing);
        reminders.get(4).setDrawableId(R.drawable.ic_reminder_sleeping);
        reminders.get(5).setDrawableId(R.drawable.ic_reminder_breakfast);

        reminders.get(0).setNameId(R.string.reminder_title_jogging);
        reminders.get(1).setNameId(R.string.reminder_title_workout);
        reminders.get(2).setNameId(R.string.reminder_title_pills);
        reminders.get(3).setNameId(R.string.reminder_title_relaxing);
        reminders.get(4).setNameId(R.string.reminder_title_sleeping);
        reminders.get(5).setNameId(R.string.reminder_title_breakfast);

        reminders.get(0).setNotificationTitle(R.string.notification_title_jogging);
        reminders.get(1).setNotificationTitle(R.string.notification_title_workout);
        reminders.get(2).setNotificationTitle(R.string.notification_title_pills);
        reminders.get(3).setNotificationTitle(R.string.notification_title_relaxing);
        reminders.get(4).setNotificationTitle(R.string.notification_title_sleeping);
        reminders.get(5).setNotificationTitle(R.string.notification_title_breakfast);

        // Notification ids step by 0x10 per position, from 0x1000 at index 0 to 0x1050 at index 5,
        // giving each reminder a distinct id.
        reminders.get(0).setNotificationId(0x1000);
        reminders.get(1).setNotificationId(0x1010);
        reminders.get(2).setNotificationId(0x1020);
        reminders.get(3).setNotificationId(0x1030);
        reminders.get(4).setNotificationId(0x1040);
        reminders.get(5).setNotificationId(0x1050);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the settings screen are handled here; any other request code goes to
        // the superclass.
        if (requestCode == ReminderSettingsActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The settings screen returns its own launch intent, so this is the position given
                // to start; -1 means it was missing and the whole grid is redrawn.
                int position = data.getIntExtra(ReminderSettingsActivity.SELECT_POSITION, -1);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReminderClick(ReminderAdapter.ReminderViewHolder viewHolder, Reminder reminder, int position) {
        // The adapter position travels to the settings screen and comes back in the result to
        // refresh that row.
        ReminderSettingsActivity.start(this, position, reminder);
    }
}
