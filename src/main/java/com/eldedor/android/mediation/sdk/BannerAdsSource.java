/*
 * Keeps only banner ads from loaders and hands them out one at a time.
 */
package com.eldedor.android.mediation.sdk;

import android.content.Context;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.BannerAds;

import java.util.List;

/**
 * Banner ads.
 */
class BannerAdsSource extends AdsSource {

    BannerAdsSource(AdsSourceInfo sourceInfo) {
        super(sourceInfo);
    }

    /**
     * No conversion to a banner exists, so anything that is not a BannerAds gives null.
     */
    @Override
    Ads adapt(Ads ad) {
        return ad instanceof BannerAds ? ad : null;
    }

    /**
     * Null when takeAds yields nothing; otherwise the single ad taken.
     */
    BannerAds fetchAd(Context context) {
        List<Ads> ads = takeAds(1);
        return ads.isEmpty() ? null : (BannerAds) ads.get(0);
    }
}
