package com.eldedor.android.mediation.core;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * A full-screen ad shown on the caller's request.
 */
public abstract class InterstitialAds extends Ads {

    public InterstitialAds(AdsSourceInfo info, long expireTime, int configId) {
        super(info, expireTime, configId);
    }

    public abstract void showAsInterstitial();
}
