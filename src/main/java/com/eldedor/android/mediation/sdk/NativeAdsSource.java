/*
 * Admits native ads and turns banners into native ones, then hands them out in batches sized by
 * the source's adsCount or by the caller.
 */
package com.eldedor.android.mediation.sdk;

import android.content.Context;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.core.BannerNativeAds;
import com.eldedor.android.mediation.core.NativeAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads; a banner from a banner network is shown as a BannerNativeAds.
 */
class NativeAdsSource extends AdsSource {

    NativeAdsSource(AdsSourceInfo sourceInfo) {
        super(sourceInfo);
    }

    /**
     * A NativeAds passes through, a BannerAds is wrapped in BannerNativeAds, and anything else
     * gives null.
     */
    @Override
    Ads adapt(Ads ad) {
        if (ad instanceof NativeAds) {
            return ad;
        }
        return ad instanceof BannerAds ? new BannerNativeAds((BannerAds) ad) : null;
    }

    /**
     * Uses adsCount from the shared AdsSourceInfo, which starts at 1.
     */
    List<NativeAds> fetchAd(Context context) {
        return fetchAd(context, mSourceInfo.adsCount);
    }

    /**
     * Null when the cache holds no valid ad.
     */
    List<NativeAds> fetchAd(Context context, int count) {
        List<NativeAds> ads = new ArrayList<>();
        for (Ads ad : takeAds(count)) {
            ads.add((NativeAds) ad);
        }
        // An empty batch becomes null, so callers test for null rather than for an empty list.
        return ads.isEmpty() ? null : ads;
    }
}
