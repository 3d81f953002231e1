package com.eldedor.android.mediation.sdk;

/**
 * Hears what the user does with an ad notification.
 */
public interface AdNotificationListener {
    void onAdNotificationClicked();

    void onAdNotificationCancelled();
}
