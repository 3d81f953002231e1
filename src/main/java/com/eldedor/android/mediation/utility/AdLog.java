/*
 * Writes to Android's log under a fixed tag or the caller's tag, and where a source info is given,
 * prefixes the message with the ad space as its toString renders it.
 */
package com.eldedor.android.mediation.utility;

import android.util.Log;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * The SDK's debug log; callers log only in AdManager.sDebugMode.
 */
public class AdLog {
    private static final String TAG = "AdMediation";

    /**
     * With ad space 5 the line reads "[5] msg"; a null info gives "null msg".
     */
    public static void e(AdsSourceInfo info, String msg) {
        Log.e(TAG, info + " " + msg);
    }

    public static void i(AdsSourceInfo info, String msg) {
        Log.i(TAG, info + " " + msg);
    }

    public static void w(AdsSourceInfo info, String msg) {
        Log.w(TAG, info + " " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
