// Stand-in for CloudTech's (YeahMobi) com.cloudtech.ads.core.CTService: init with the ads id, and
// interstitial loads that answer on the main thread (an empty slot id, or no init, fails).
package com.cloudtech.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class CTService {
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static void getInterstitial(Context context, final String slotId, final CTAdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slotId) || TextUtils.isEmpty(sAppId)) {
                    listener.onAdviewGotAdFail(new CTNative(slotId, "no ad for slot", listener));
                } else {
                    listener.onAdviewGotAdSucceed(new CTNative(slotId, null, listener));
                }
            }
        });
    }
}
