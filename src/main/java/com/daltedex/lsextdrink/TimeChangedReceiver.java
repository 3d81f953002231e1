/*
 * On each minute tick or clock or zone change, tells DrinkManager's listeners the slot changed,
 * but only while a reminder is due.
 */
package com.daltedex.lsextdrink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DrinkManager.getInstance().shouldRemind()) {
            DrinkManager.getInstance().notifyCountChanged();
        }
    }
}
