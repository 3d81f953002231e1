/*
 * Popup-menu listener that reads the tapped item's title as a whole number of snooze repeats. It
 * stores that number in the owning ReminderDialog and shows it in the dialog's times field.
 * Nothing is saved until the dialog's OK.
 */
package com.gallarel.drinkclock.refactoring.p.ui.dialog;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class SnoozeTimesListener implements PopupMenu.OnMenuItemClickListener {
    private final ReminderDialog dialog;

    public static PopupMenu.OnMenuItemClickListener create(ReminderDialog dialog) {
        return new SnoozeTimesListener(dialog);
    }

    private SnoozeTimesListener(ReminderDialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A title of "3" gives 3; a title that is not an integer throws NumberFormatException.
        dialog.snoozeTimes = Integer.parseInt(item.getTitle().toString());
        dialog.snoozeTimesEdit.setText(String.valueOf(dialog.snoozeTimes));
        // Returns true to mark the click as handled.
        return true;
    }
}
