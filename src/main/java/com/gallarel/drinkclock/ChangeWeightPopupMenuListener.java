/*
 * Adapts item clicks from a support v7 popup menu to
 * ChangeWeightActivity.handleGenderMenuItemClick, passing the activity captured at creation. The
 * handler's boolean becomes the return value, which tells the menu whether the click was consumed.
 */
package com.gallarel.drinkclock;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class ChangeWeightPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ChangeWeightActivity activity;

    private ChangeWeightPopupMenuListener(ChangeWeightActivity activity) {
        this.activity = activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(ChangeWeightActivity activity) {
        return new ChangeWeightPopupMenuListener(activity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
       return ChangeWeightActivity.handleGenderMenuItemClick(activity, item);
    }
}
