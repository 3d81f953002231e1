// Stand-in for Flurry's com.flurry.android.FlurryAgent (Flurry ads are discontinued and not
// served): the API key it was initialised with and its open sessions.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private static String sApiKey;
    private static int sSessions;
    private static boolean sLogEnabled;

    public static void init(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        sApiKey = apiKey;
    }

    public static boolean isInitialized() {
        return sApiKey != null && !sApiKey.isEmpty();
    }

    public static boolean isSessionActive() {
        return sSessions > 0;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void onStartSession(Context context) {
        sSessions++;
    }

    public static void onEndSession(Context context) {
        if (sSessions > 0) {
            sSessions--;
        }
    }
}
