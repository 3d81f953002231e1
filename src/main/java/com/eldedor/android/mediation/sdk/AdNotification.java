package com.eldedor.android.mediation.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.eldedor.android.mediation.core.NativeAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts native ads as notifications, one each, under an id that the click, cancel and expire
 * calls name.
 */
class AdNotification {
    private final Context mContext;
    private final HashMap<Long, Entry> mEntries = new HashMap<>();
    private long mNextId = 1;

    private static class Entry {
        NativeAds ad;
        AdNotificationListener listener;
        boolean autoDismiss;
    }

    AdNotification(Context context) {
        mContext = context;
    }

    static boolean supportAdNotification(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    AdNotificationError showAdNotification(NativeAds ad, int customerId, int adSpace,
                                           AdNotificationListener listener, boolean autoDismiss, boolean showBadge) {
        if (ad == null || ad.isExpired()) {
            return AdNotificationError.INVALID_AD;
        }
        if (!supportAdNotification(mContext)) {
            return AdNotificationError.NOT_SUPPORTED;
        }
        long id = mNextId++;
        Entry entry = new Entry();
        entry.ad = ad;
        entry.listener = listener;
        entry.autoDismiss = autoDismiss;
        mEntries.put(id, entry);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(ad.getTitle())
                .setContentText(ad.getDescription())
                .setAutoCancel(autoDismiss)
                .setNumber(showBadge ? 1 : 0);
        manager().notify((int) id, builder.build());
        ad.onShown(mContext);
        return AdNotificationError.NONE;
    }

    void cancelAdNotification(NativeAds ad) {
        for (Map.Entry<Long, Entry> entry : mEntries.entrySet()) {
            if (entry.getValue().ad == ad) {
                manager().cancel(entry.getKey().intValue());
                mEntries.remove(entry.getKey());
                return;
            }
        }
    }

    void onAdNotificationClicked(long id) {
        Entry entry = mEntries.get(id);
        if (entry != null) {
            if (entry.autoDismiss) {
                mEntries.remove(id);
            }
            entry.ad.onClick(mContext);
            if (entry.listener != null) {
                entry.listener.onAdNotificationClicked();
            }
        }
    }

    void onAdNotificationCancelled(long id) {
        Entry entry = mEntries.remove(id);
        if (entry != null && entry.listener != null) {
            entry.listener.onAdNotificationCancelled();
        }
    }

    void expireAd(long id) {
        Entry entry = mEntries.remove(id);
        if (entry != null) {
            manager().cancel((int) id);
            entry.ad.destroy();
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
