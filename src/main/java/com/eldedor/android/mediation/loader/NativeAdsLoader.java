/*
 * Adapts the AdsLoader load cycle for native-ad networks: startLoad calls the subclass's requestAd
 * with health fixed at FULL_HEALTH, and results come back through onLoadSucceed or
 * onLoadFailed(int).
 */
package com.eldedor.android.mediation.loader;

import android.content.Context;

import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * A loader of native ads.
 */
public abstract class NativeAdsLoader extends AdsLoader {
    private static final int FULL_HEALTH = 100;

    public NativeAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        super(sourceInfo, configId);
    }

    public abstract void requestAd(Context context, int health);

    @Override
    protected void startLoad(Context context) {
        requestAd(context, FULL_HEALTH);
    }

    public void onLoadSucceed(NativeAds ads) {
        deliver(ads, "no_ad");
    }

    /**
     * The network's numeric code becomes the reason string, e.g. code 3 gives "error_3".
     */
    public void onLoadFailed(int errorCode) {
        deliver(null, "error_" + errorCode);
    }
}
