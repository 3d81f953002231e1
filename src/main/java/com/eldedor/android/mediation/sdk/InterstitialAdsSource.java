/*
 * Admits interstitials as they are and wraps native and banner ads so they can be shown as
 * interstitials, then hands them out one at a time.
 */
package com.eldedor.android.mediation.sdk;

import android.content.Context;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.core.BannerNativeAds;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.NativeInterstitialAds;

import java.util.List;

/**
 * Interstitial ads; a native or banner ad is shown full screen as a NativeInterstitialAds.
 */
class InterstitialAdsSource extends AdsSource {

    InterstitialAdsSource(AdsSourceInfo sourceInfo) {
        super(sourceInfo);
    }

    /**
     * Checks run in order: an InterstitialAds is kept, a NativeAds is wrapped once, a BannerAds is
     * first made native by BannerNativeAds and then wrapped, and anything else gives null.
     */
    @Override
    Ads adapt(Ads ad) {
        if (ad instanceof InterstitialAds) {
            return ad;
        }
        if (ad instanceof NativeAds) {
            return new NativeInterstitialAds((NativeAds) ad);
        }
        return ad instanceof BannerAds ? new NativeInterstitialAds(new BannerNativeAds((BannerAds) ad)) : null;
    }

    /**
     * Null when takeAds yields nothing; otherwise the first of at most one ad taken.
     */
    InterstitialAds fetchAd(Context context) {
        List<Ads> ads = takeAds(1);
        return ads.isEmpty() ? null : (InterstitialAds) ads.get(0);
    }
}
