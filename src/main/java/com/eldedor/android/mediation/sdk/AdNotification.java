/*
 * Keeps each posted ad notification in mEntries under an id drawn from a counter.
 * showAdNotification validates the ad and stores the entry, registers the receiver once, then
 * posts the notification with click and delete PendingIntents that carry the id. It marks the ad
 * shown and schedules expiry after the ad's valid time on a main-looper handler. The click, cancel
 * and expire calls look the id up in mEntries, and once an entry is removed, later events for that
 * id do nothing.
 */
package com.eldedor.android.mediation.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.eldedor.android.mediation.core.NativeAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts native ads as notifications, one each, under an id that the click, cancel and expire
 * calls name. A tap or a swipe on the notification comes back through a receiver registered at
 * run time to AdManager's onAdNotificationClicked / onAdNotificationCancelled; the ad's expiry
 * calls expireAd.
 */
class AdNotification {
    private static final String ACTION_CLICK = "com.eldedor.android.mediation.ACTION_AD_NOTIFICATION_CLICK";
    private static final String ACTION_CANCEL = "com.eldedor.android.mediation.ACTION_AD_NOTIFICATION_CANCEL";
    /**
     * Carries the notification id. The receiver reads it with a default of 0, an id the counter
     * never hands out, so an intent missing the extra matches no entry.
     */
    private static final String EXTRA_ID = "EXTRA_AD_NOTIFICATION_ID";
    private final Context mContext;
    /**
     * Each live notification's ad, listener and auto-dismiss flag, by id. An entry leaves on
     * cancel, on expiry, or on a click when autoDismiss is set.
     */
    private final HashMap<Long, Entry> mEntries = new HashMap<>();
    /**
     * Starts at 1 and only increases, so ids are never reused. The same id, cast to int, is the
     * notification id used when posting and cancelling.
     */
    private long mNextId = 1;
    /**
     * Tied to the main looper, so the expiry Runnables run on the main thread whichever thread
     * posted them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created and registered at most once, on the first notification that passes the checks.
     */
    private BroadcastReceiver mReceiver;

    private static class Entry {
        NativeAds ad;
        AdNotificationListener listener;
        boolean autoDismiss;
    }

    AdNotification(Context context) {
        mContext = context;
    }

    /**
     * True only when the user allows notifications for the app, as NotificationManagerCompat
     * reports it.
     */
    static boolean supportAdNotification(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    AdNotificationError showAdNotification(NativeAds ad, int customerId, int adSpace,
                                           AdNotificationListener listener, boolean autoDismiss, boolean showBadge) {
        // Null or already expired ads are refused before any id is taken or anything is stored.
        if (ad == null || ad.isExpired()) {
            return AdNotificationError.INVALID_AD;
        }
        // Checked after the ad, so a bad ad reports INVALID_AD even when notifications are off.
        if (!supportAdNotification(mContext)) {
            return AdNotificationError.NOT_SUPPORTED;
        }
        // e.g. the first shown notification gets id 1, the next gets id 2.
        long id = mNextId++;
        Entry entry = new Entry();
        entry.ad = ad;
        entry.listener = listener;
        entry.autoDismiss = autoDismiss;
        // Stored before the notification is posted, so the entry already exists when a click or
        // delete broadcast comes back.
        mEntries.put(id, entry);
        registerReceiver();
        // A notification needs a small icon: the app's, or a system one when the app has none.
        int icon = mContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_more)
                .setContentTitle(ad.getTitle())
                .setContentText(ad.getDescription())
                .setAutoCancel(autoDismiss)
                .setNumber(showBadge ? 1 : 0)
                .setContentIntent(pending(ACTION_CLICK, id))
                .setDeleteIntent(pending(ACTION_CANCEL, id));
        // Uses the same int form of the id that cancelAdNotification and expireAd pass to cancel.
        manager().notify((int) id, builder.build());
        ad.onShown(mContext);
        // A final copy so the delayed Runnable can capture it.
        final long expiringId = id;
        // Fires after getValidTime milliseconds even if the entry has been removed by then, in
        // which case expireAd finds nothing to do for the id.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().expireAd(expiringId);
            }
        }, ad.getValidTime());
        return AdNotificationError.NONE;
    }

    /**
     * Matches the ad by identity (==), not equals. Only the first matching entry is cancelled and
     * dropped, and returning right after remove keeps the loop from going on over the changed map.
     */
    void cancelAdNotification(NativeAds ad) {
        for (Map.Entry<Long, Entry> entry : mEntries.entrySet()) {
            if (entry.getValue().ad == ad) {
                manager().cancel(entry.getKey().intValue());
                mEntries.remove(entry.getKey());
                return;
            }
        }
    }

    /**
     * With autoDismiss, the entry is removed first, so later cancel or expiry calls for the id do
     * nothing. Without it, the entry stays and further taps still reach the ad and listener.
     */
    void onAdNotificationClicked(long id) {
        Entry entry = mEntries.get(id);
        if (entry != null) {
            if (entry.autoDismiss) {
                mEntries.remove(id);
            }
            // The ad handles the click before the listener is told.
            entry.ad.onClick(mContext);
            if (entry.listener != null) {
                entry.listener.onAdNotificationClicked();
            }
        }
    }

    /**
     * The entry is removed even when it has no listener, so a later expiry for this id finds
     * nothing.
     */
    void onAdNotificationCancelled(long id) {
        Entry entry = mEntries.remove(id);
        if (entry != null && entry.listener != null) {
            entry.listener.onAdNotificationCancelled();
        }
    }

    /**
     * Cancels the notification and destroys the ad only while the entry is still present; for a
     * cancelled or auto-dismissed clicked notification it does nothing.
     */
    void expireAd(long id) {
        Entry entry = mEntries.remove(id);
        if (entry != null) {
            manager().cancel((int) id);
            entry.ad.destroy();
        }
    }

    private PendingIntent pending(String action, long id) {
        // setPackage limits the broadcast to this app's package, and the id travels as a long
        // extra.
        Intent intent = new Intent(action).setPackage(mContext.getPackageName()).putExtra(EXTRA_ID, id);
        // The request code hashes the action and id together, e.g. ACTION_CLICK with id 1 versus
        // id 2, so each notification gets its own PendingIntent. A single code per action would
        // let FLAG_UPDATE_CURRENT overwrite the id extra of earlier notifications.
        return PendingIntent.getBroadcast(mContext, (action + id).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra gives 0, which matches no entry.
                    long id = intent.getLongExtra(EXTRA_ID, 0);
                    if (ACTION_CLICK.equals(intent.getAction())) {
                        AdManager.getInstance().onAdNotificationClicked(id);
                    } else {
                        AdManager.getInstance().onAdNotificationCancelled(id);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_CLICK);
            filter.addAction(ACTION_CANCEL);
            // Registered on mContext, the context given to the constructor.
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
