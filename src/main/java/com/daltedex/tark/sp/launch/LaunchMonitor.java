package com.daltedex.tark.sp.launch;

import android.content.Context;
import android.os.Handler;

import com.daltedex.tark.sp.util.StatsManager;

/**
 * Records a page launched from the lock screen; the record is posted on the handler, and stop()
 * drops one still pending.
 */
public class LaunchMonitor implements LaunchListener {

    private final Context context;
    private final Handler handler;

    private final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            StatsManager.getInstance(context).record("LS_EXTERNAL_LAUNCH", true);
        }
    };

    public LaunchMonitor(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onLaunch() {
        handler.post(recordTask);
    }

    public void stop() {
        handler.removeCallbacks(recordTask);
    }
}
