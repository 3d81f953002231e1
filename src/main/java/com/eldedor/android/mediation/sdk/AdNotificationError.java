package com.eldedor.android.mediation.sdk;

/**
 * The outcome of AdManager.showAdNotification.
 */
public enum AdNotificationError {
    NONE,
    NOT_INITIALIZED,
    NOT_SUPPORTED,
    INVALID_AD
}
