/*
 * Notifies subclasses when the calendar day or the clock changes. It listens for system date and
 * time broadcasts from onCreate until onDestroy. On each broadcast it compares the last recorded
 * time with today, reports through the abstract onDateChanged, then records the current time.
 */
package com.gallarel.drinkclock.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.gallarel.drinkclock.fragment.BaseFragment;

public abstract class DateObserverFragment extends BaseFragment {

    /**
     * Starts at construction, so the first broadcast compares against when the fragment was
     * created.
     */
    private long lastCheckedTime = System.currentTimeMillis();

    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A day change takes priority: if the last check fell on an earlier day, 0 is reported
            // even for ACTION_TIME_CHANGED, while same-day ticks and timezone changes report
            // nothing.
            if (!DateUtils.isToday(lastCheckedTime)) {
                onDateChanged(0);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                onDateChanged(1);
            }
            // Updated after every broadcast, so each day rollover is reported only once.
            lastCheckedTime = System.currentTimeMillis();
        }
    };
    private IntentFilter dateFilter = new IntentFilter();

    public DateObserverFragment() {
        dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
        dateFilter.addAction(Intent.ACTION_TIME_CHANGED);
        dateFilter.addAction(Intent.ACTION_TIME_TICK);
        dateFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(getContext());
    }


    void registerReceiver(Context context) {
        context.registerReceiver(dateReceiver, dateFilter);
    }

    void unregisterReceiver(Context context) {
        context.unregisterReceiver(dateReceiver);
    }
    /**
     * 时间变化事件
     *
     * @param what 0==date changed；1==time changed
     */
    public abstract void onDateChanged(int what);
}
