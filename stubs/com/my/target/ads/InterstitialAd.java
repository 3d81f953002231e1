// Stand-in for myTarget's com.my.target.ads.InterstitialAd (not served): a load answers on the
// main thread (no ad for a slot id below 1); show() reports the ad displayed and, as no network
// screen exists here, dismissed right after.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is dropped here, while the myTarget SDK keeps it to load and show the ad.
     */
    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slotId < 1) {
                    listener.onNoAd("No ad", InterstitialAd.this);
                } else {
                    loaded = true;
                    listener.onLoad(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        listener.onDisplay(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismiss(InterstitialAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
