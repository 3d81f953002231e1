package com.daltedex.tark.sp.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Notification-listener access and the notifications NotificationCollector has collected.
 */
public class NotificationHelper {

    private static NotificationHelper instance;

    private final Context context;
    private final LinkedHashMap<String, StatusBarNotification> notifications = new LinkedHashMap<>();

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
    }

    synchronized void onPosted(StatusBarNotification sbn) {
        // A notification posted again under its key moves to the newest place.
        notifications.remove(sbn.getKey());
        notifications.put(sbn.getKey(), sbn);
    }

    synchronized void onRemoved(StatusBarNotification sbn) {
        notifications.remove(sbn.getKey());
    }

    public synchronized int getNotificationCount() {
        return notifications.size();
    }

    /**
     * Newest first.
     */
    public synchronized List<StatusBarNotification> getNotifications() {
        ArrayList<StatusBarNotification> list = new ArrayList<>(notifications.values());
        Collections.reverse(list);
        return list;
    }

    public boolean isAccessEnabled() {
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String self = new ComponentName(context, NotificationCollector.class).flattenToString();
        return enabled != null && enabled.contains(self);
    }

    /**
     * Opens the system setting where the user grants notification access; the helper holds the
     * application context, so callers ask for a new task.
     */
    public void requestAccess(boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
