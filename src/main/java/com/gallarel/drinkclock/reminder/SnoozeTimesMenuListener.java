/*
 * Popup menu handler that sets the edited reminder's maximum snooze count from the chosen item's
 * title, shows it in the count field and rechecks whether save should be enabled.
 */
package com.gallarel.drinkclock.reminder;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class SnoozeTimesMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ReminderSettingsActivity activity;

    private SnoozeTimesMenuListener(ReminderSettingsActivity activity) {
        this.activity = activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(ReminderSettingsActivity activity) {
        return new SnoozeTimesMenuListener(activity);
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        // The item title must be a plain integer such as "3"; any other text throws
        // NumberFormatException.
        activity.editedReminder.setSnoozeMaxTimes(Integer.parseInt(item.getTitle().toString()));
        activity.snoozeTimesEdit.setText(String.valueOf(activity.editedReminder.getSnoozeMaxTimes()));
        activity.saveView.setEnabled(!activity.editedReminder.equals(activity.originalReminder));
        // Returning true marks the click as handled.
        return true;
    }
}
