/*
 * Adapts the AdsLoader load cycle for interstitial networks: startLoad hands off to the subclass's
 * loadAd, and the subclass reports back through onLoadSucceed or one of the onLoadFailed
 * overloads, each of which ends in deliver.
 */
package com.eldedor.android.mediation.loader;

import android.content.Context;

import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * A loader of interstitial ads.
 */
public abstract class InterstitialAdsLoader extends AdsLoader {

    public InterstitialAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        super(sourceInfo, configId);
    }

    public abstract void loadAd(Context context);

    @Override
    protected void startLoad(Context context) {
        loadAd(context);
    }

    public void onLoadSucceed(InterstitialAds ads) {
        deliver(ads, "no_ad");
    }

    public void onLoadFailed(String reason) {
        deliver(null, reason);
    }

    public void onLoadFailed(Exception e) {
        // The reason is only the exception's simple class name, and e must not be null because
        // getClass is called on it.
        deliver(null, e.getClass().getSimpleName());
    }
}
