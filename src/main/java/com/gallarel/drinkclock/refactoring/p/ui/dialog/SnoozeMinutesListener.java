/*
 * Popup-menu listener that reads the tapped item's title as a whole number of snooze minutes. It
 * stores that number in the owning ReminderDialog and shows it in the dialog's minutes field.
 * Nothing is saved until the dialog's OK.
 */
package com.gallarel.drinkclock.refactoring.p.ui.dialog;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class SnoozeMinutesListener implements PopupMenu.OnMenuItemClickListener {
    private final ReminderDialog dialog;

    private SnoozeMinutesListener(ReminderDialog dialog) {
        this.dialog = dialog;
    }

    public static PopupMenu.OnMenuItemClickListener create(ReminderDialog dialog) {
        return new SnoozeMinutesListener(dialog);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A title of "15" gives 15; a title that is not an integer throws NumberFormatException.
        dialog.snoozeMinutes = Integer.parseInt(item.getTitle().toString());
        dialog.snoozeMinutesEdit.setText(String.valueOf(dialog.snoozeMinutes));
        // Returns true to mark the click as handled.
        return true;
    }
}
