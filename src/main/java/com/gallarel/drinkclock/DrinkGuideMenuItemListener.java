/*
 * Ties one DrinkGuideActivity to a popup menu's item clicks. The activity is stored once, and each
 * click calls the static handler with it.
 */
package com.gallarel.drinkclock;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

/**
 * Uses the support v7 PopupMenu. Item clicks go to DrinkGuideActivity.handleUnitMenuItemClick with the
 * captured activity.
 */
final class DrinkGuideMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final DrinkGuideActivity activity;

    private DrinkGuideMenuItemListener(DrinkGuideActivity activity) {
        this.activity = activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(DrinkGuideActivity activity) {
        return new DrinkGuideMenuItemListener(activity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The handler's result is returned as-is and tells the menu whether the click was
        // consumed.
        return DrinkGuideActivity.handleUnitMenuItemClick(activity, item);
    }
}
