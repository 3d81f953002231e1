/*
 * Maps each broadcast's action to one of AutoCache's start, stop or check calls, passing along the
 * ad space and stop time read from the intent's extras.
 */
package com.eldedor.android.mediation.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives AutoCache's alarms and hands each to AutoCache.
 */
class AutoCacheReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so an intent without an ad space or stop time reaches
        // AutoCache with 0 in its place.
        int adSpace = intent.getIntExtra("EXTRA_AD_SPACE", 0);
        long stopTime = intent.getLongExtra("EXTRA_STOP_TIME", 0);
        // Comparing from the constant side also covers a null action, and an action matching none
        // of the three is ignored.
        String action = intent.getAction();
        if ("com.eldedor.android.mediation.ACTION_START_CACHE".equals(action)) {
            AutoCache.getInstance().tryStartAutoCache(context, adSpace, stopTime);
        } else if ("com.eldedor.android.mediation.ACTION_STOP_CACHE".equals(action)) {
            AutoCache.getInstance().tryStopAutoCache(context, adSpace, stopTime);
        } else if ("com.eldedor.android.mediation.ACTION_CHECK_CACHE".equals(action)) {
            AutoCache.getInstance().checkCache(context, adSpace);
        }
    }
}
