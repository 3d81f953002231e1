// Stand-in for Flurry's com.flurry.android.ads.FlurryAdNative: a fetch answers on the main thread
// with headline, summary and image assets (secImage icon and secHqImage large image, the stub
// server's placeholders) made from the ad space; it fails (FETCH, code 1) for an empty ad space
// or an agent initialised without an API key. Setting the tracking view logs an impression.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.flurry.android.FlurryAgent;

import stubserver.StubServer;

public class FlurryAdNative {
    private final String adSpace;
    private FlurryAdNativeListener listener;
    private FlurryAdTargeting targeting;
    private boolean fetched;
    private View trackingView;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adSpace) || !FlurryAgent.isInitialized()) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, 1);
                } else {
                    fetched = true;
                    listener.onFetched(FlurryAdNative.this);
                }
            }
        });
    }

    public FlurryAdNativeAsset getAsset(String name) {
        if (!fetched) {
            return null;
        }
        if ("headline".equals(name)) {
            return new FlurryAdNativeAsset("Flurry ad " + adSpace);
        }
        if ("summary".equals(name)) {
            return new FlurryAdNativeAsset("Flurry ad space " + adSpace
                    + (targeting != null && targeting.enableTestAds ? " (test)" : ""));
        }
        if ("secImage".equals(name)) {
            return new FlurryAdNativeAsset(StubServer.imageUrl("ad_icon_teal.png", adSpace));
        }
        if ("secHqImage".equals(name)) {
            return new FlurryAdNativeAsset(StubServer.imageUrl("ad_image_orange.png", adSpace));
        }
        return null;
    }

    public void setTrackingView(View view) {
        trackingView = view;
        if (listener != null) {
            listener.onImpressionLogged(this);
        }
    }

    public void removeTrackingView() {
        trackingView = null;
    }

    public void destroy() {
        listener = null;
        fetched = false;
    }
}
