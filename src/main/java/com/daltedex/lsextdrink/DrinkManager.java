/*
 * Process-wide coordinator for the drink reminder. Once init registers a receiver for minute ticks
 * and clock or zone changes, the manager decides from the current slot and the stored last drink
 * time whether a reminder is due. It also fans slot and ad events out to registered
 * DrinkListeners. It holds the analytics tracker and the ad check time that the drink page reads,
 * plus the texts and drawables a reminder card uses. init must run before any method that reads
 * preferences, because appContext stays null until then.
 */
package com.daltedex.lsextdrink;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;

import com.daltedex.lsextdrink.stats.EventTracker;
import com.daltedex.lsextdrink.ui.LsExtDrinkActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DrinkManager {

    private Context appContext;
    /**
     * Created eagerly, so getInstance never returns null, but appContext and the receiver exist
     * only after init.
     */
    private static DrinkManager instance = new DrinkManager();
    private TimeChangedReceiver timeChangedReceiver;
    private static EventTracker statsListener;
    private final ArrayList<DrinkListener> listeners = new ArrayList<>();
    private Calendar calendar;
    /**
     * Kept only in memory. The drink page passes it to the ad manager to withdraw a stored ad, and
     * zero means none was recorded.
     */
    private long lastCheckTime;

    private DrinkManager() {
        calendar = Calendar.getInstance();
    }

    public static DrinkManager getInstance() {
        return instance;
    }

    public int getDrinkCount() {
        return DrinkTimeUtils.getDrinkSlot(null);
    }

    /**
     * When nothing is stored, time 0 is read in the local zone. In a zone eight hours ahead of UTC
     * that instant reads 08:00, which is slot 2, so shouldRemind also requires the stored time to
     * be today.
     */
    public int getLastDrinkCount() {
        long lastDrinkTime = DrinkPrefs.getLastDrinkTime(appContext, 0L);
        // In the current zone, as isToday in shouldRemind, even after a zone change.
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(lastDrinkTime);
        return DrinkTimeUtils.getDrinkSlot(calendar);
    }

    /**
     * Keeps the application context rather than the passed one, so the receiver is tied to the
     * process and not to an activity. TIME_TICK arrives once a minute and is delivered only to
     * receivers registered at runtime, as this one is.
     */
    public void init(Context applicationContext, EventTracker listener) {
        appContext = applicationContext.getApplicationContext();
        statsListener = listener;
        timeChangedReceiver = new TimeChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        appContext.registerReceiver(timeChangedReceiver, filter);
    }

    public String getReminderTitle(Context context) {
        return context.getText(R.string.drink_reminder_title).toString();
    }

    public String getReminderDescription(Context context) {
        return context.getText(R.string.drink_reminder_description).toString();
    }

    public Drawable getCardImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.drink_card_image);
    }

    public Drawable getButtonBackground(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.cta_bg);
    }

    public String getDrinkLabel(Context context) {
        return context.getText(R.string.drink).toString();
    }

    /**
     * A reminder is due when the current slot is a real one and the user has not drunk in it
     * today. For example, a drink at 08:10 (slot 2) means 09:20, still slot 2 and today, gives
     * false, while 10:05, slot 3, gives true.
     */
    public boolean shouldRemind() {
        int remindNumber = getDrinkCount();
        int lastDrinkCount = getLastDrinkCount();
        long lastDrinkTime = DrinkPrefs.getLastDrinkTime(appContext, 0L);
        return remindNumber > 0 && (remindNumber != lastDrinkCount || !DateUtils.isToday(lastDrinkTime));
    }

    public void startDrinkActivity(Context activityContext, Intent intent) {
        intent.setClass(activityContext, LsExtDrinkActivity.class);
        activityContext.startActivity(intent);
    }

    /**
     * Duplicates are kept, so a listener added twice hears each event twice.
     */
    public void addListener(DrinkListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * The count is recomputed for each listener, so it reflects the clock at that listener's call.
     */
    public void notifyCountChanged() {
        Object[] lists = snapshotListeners();
        if (lists != null) {
            for (Object l : lists) {
                ((DrinkListener) l).onCountChanged(getDrinkCount());
            }
        }
    }

    public void notifyAdShown() {
        Object[] lists = snapshotListeners();
        if (lists != null) {
            for (Object l : lists) {
                ((DrinkListener) l).onAdShown();
            }
        }
    }

    public void notifyAdClicked() {
        Object[] lists = snapshotListeners();
        if (lists != null) {
            for (Object l : lists) {
                ((DrinkListener) l).onAdClicked();
            }
        }
    }

    public void notifyAdSkipped() {
        Object[] lists = snapshotListeners();
        if (lists != null) {
            for (Object l : lists) {
                ((DrinkListener) l).onAdSkipped();
            }
        }
    }

    public void notifyAdClosed() {
        Object[] lists = snapshotListeners();
        if (lists != null) {
            for (Object l : lists) {
                ((DrinkListener) l).onAdClosed();
            }
        }
    }

    /**
     * Copying under the lock lets callbacks add listeners without disturbing the loop that is
     * calling them.
     */
    private Object[] snapshotListeners() {
        synchronized (listeners) {
            return listeners.toArray();
        }
    }

    public EventTracker getStatsListener() {
        return statsListener;
    }

    public void setLastCheckTime(long time) {
        lastCheckTime = time;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Unregistering a receiver that is already removed throws IllegalArgumentException, which is
     * caught and printed here.
     */
    public void release() {
        listeners.clear();
        if (timeChangedReceiver != null) {
            try {
                appContext.unregisterReceiver(timeChangedReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches only drink pages that are alive, since each registers for this action in onCreate
     * and unregisters in onDestroy.
     */
    public void sendFinishBroadcast(Context c) {
        if (c != null) {
            c.sendBroadcast(new Intent(LsExtDrinkActivity.ACTION_FINISH));
        }
    }
}
