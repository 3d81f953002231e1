package com.eldedor.android.mediation.core;

import android.view.View;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * A banner ad: a network view the caller places in its layout.
 */
public abstract class BannerAds extends Ads {

    public BannerAds(AdsSourceInfo info, long expireTime, int configId) {
        super(info, expireTime, configId);
    }

    public abstract View getAdView();
}
