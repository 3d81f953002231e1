/*
 * Popup menu handler that sets the edited reminder's snooze minutes from the chosen item's title,
 * shows the new value in the minutes field and rechecks whether save should be enabled.
 */
package com.gallarel.drinkclock.reminder;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class SnoozeMinutesMenuListener implements  PopupMenu.OnMenuItemClickListener{

    private final ReminderSettingsActivity activity;

    private SnoozeMinutesMenuListener(ReminderSettingsActivity activity) {
        this.activity =activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(ReminderSettingsActivity activity) {
        return new SnoozeMinutesMenuListener(activity);
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        // The item title must be a plain integer such as "10"; any other text throws
        // NumberFormatException.
        activity.editedReminder.setSnoozeMinutes(Integer.parseInt(
                item.getTitle().toString()));
        activity.snoozeMinutesEdit.setText(String.valueOf(activity.editedReminder.getSnoozeMinutes()));
        activity.saveView.setEnabled(!activity.editedReminder.equals(activity.originalReminder));
        // Returning true marks the click as handled.
        return true;
    }
}
