package com.gallarel.drinkclock.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver of a watch process of the daemon: starts that process's service again. */
public class BBasePollingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BBasePollingService.class));
    }
}
