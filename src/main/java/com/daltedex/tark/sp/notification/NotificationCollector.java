/*
 * Feeds NotificationHelper from the system notification listener: on connect it replays the
 * notifications already showing through onNotificationPosted, so both paths apply the same
 * clearable filter, and each removal drops the notification's key.
 */
package com.daltedex.tark.sp.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Collects the posted notifications into NotificationHelper once the user grants access.
 */
public class NotificationCollector extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                onNotificationPosted(sbn);
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn.isClearable()) {
            NotificationHelper.getInstance(this).onPosted(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removal is not filtered, so removing a non-clearable notification only misses in the
        // helper's map.
        NotificationHelper.getInstance(this).onRemoved(sbn);
    }
}
