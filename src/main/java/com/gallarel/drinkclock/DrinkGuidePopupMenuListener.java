package com.gallarel.drinkclock;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

/**
 * Uses the support v7 PopupMenu. Item clicks go to DrinkGuideActivity.handleGenderMenuItemClick, a
 * different handler from handleUnitMenuItemClick.
 */
final class DrinkGuidePopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final DrinkGuideActivity activity;

    private DrinkGuidePopupMenuListener(DrinkGuideActivity activity) {
        this.activity = activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(DrinkGuideActivity activity) {
        return new DrinkGuidePopupMenuListener(activity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return DrinkGuideActivity.handleGenderMenuItemClick(activity, item);
    }
}
