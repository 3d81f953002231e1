// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (play-services-ads is not
// served): keeps whether the SDK was initialised and muted.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static boolean sInitialized;
    static boolean sMuted;

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static void setAppMuted(boolean muted) {
        sMuted = muted;
    }
}
