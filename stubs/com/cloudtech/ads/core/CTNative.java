// Stand-in for CloudTech's (YeahMobi) com.cloudtech.ads.core.CTNative: a loaded interstitial;
// showing it reports it closed, as no network screen exists here.
package com.cloudtech.ads.core;

import android.os.Handler;
import android.os.Looper;

public class CTNative {
    private final String slotId;
    private final String errorsMsg;
    CTAdEventListener listener;

    CTNative(String slotId, String errorsMsg, CTAdEventListener listener) {
        this.slotId = slotId;
        this.errorsMsg = errorsMsg;
        this.listener = listener;
    }

    public String getErrorsMsg() {
        return errorsMsg;
    }

    public void showInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdviewClosed(CTNative.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
