package com.gallarel.drinkclock.bbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service of a watch process of the business SDK's daemon; it asks to be restarted when killed. */
public class BBasePollingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
