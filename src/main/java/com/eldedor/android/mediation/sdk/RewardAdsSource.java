/*
 * Admits only reward ads and hands them out one at a time.
 */
package com.eldedor.android.mediation.sdk;

import android.content.Context;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.RewardAds;

import java.util.List;

/**
 * Reward ads.
 */
class RewardAdsSource extends AdsSource {

    RewardAdsSource(AdsSourceInfo sourceInfo) {
        super(sourceInfo);
    }

    /**
     * No conversion exists, so anything but a RewardAds gives null.
     */
    @Override
    Ads adapt(Ads ad) {
        return ad instanceof RewardAds ? ad : null;
    }

    /**
     * Null when takeAds yields nothing; otherwise the single ad taken.
     */
    RewardAds fetchAd(Context context) {
        List<Ads> ads = takeAds(1);
        return ads.isEmpty() ? null : (RewardAds) ads.get(0);
    }
}
