package com.gallarel.drinkclock;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Uses android.widget.PopupMenu, not the support v7 one, so it only fits framework popup menus.
 * Clicks go to handleUnitMenuItemClick.
 */
final class ChangeWeightMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final ChangeWeightActivity activity;

    private ChangeWeightMenuItemListener(ChangeWeightActivity activity) {
        this.activity = activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(ChangeWeightActivity activity) {
        return new ChangeWeightMenuItemListener(activity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return ChangeWeightActivity.handleUnitMenuItemClick(activity, item);
    }
}
