/*
 * Exposes an AdMob native ad through the text and image getters of NativeAds. App-install ads
 * supply headline, body, call to action, icon and first image. Content ads supply only the texts
 * and return null icon and banner URLs, which preloadImages skips. getAds hands out the raw ad for
 * binding, and destroy releases it after the base cleanup.
 */
package com.eldedor.android.mediation.core.nativead;

import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * Native ad backed by an AdMob app-install or content ad. Callers bind it through AdMob's own
 * NativeAdView, which takes its clicks.
 */
public class AdmobNativeAds extends NativeAds {
    private NativeAd mAds;

    public AdmobNativeAds(NativeAd ads, AdsSourceInfo info, long expireTime, int configId) {
        super(info, expireTime, configId);
        mAds = ads;
    }

    public NativeAd getAds() {
        return mAds;
    }

    /**
     * 0 for an app-install ad, 1 for a content ad.
     */
    public int getAdmobAdsType() {
        // Any ad that is not a NativeAppInstallAd, whatever its class, yields 1.
        return mAds instanceof NativeAppInstallAd ? 0 : 1;
    }

    @Override
    public String getTitle() {
        return mAds.getHeadline();
    }

    @Override
    public String getDescription() {
        return mAds.getBody();
    }

    @Override
    protected String getIconUrl() {
        return mAds instanceof NativeAppInstallAd ? ((NativeAppInstallAd) mAds).getIcon().getUri().toString() : null;
    }

    @Override
    protected String getBannerUrl() {
        // Only the first image of an app-install ad is used as the banner.
        return mAds instanceof NativeAppInstallAd ? ((NativeAppInstallAd) mAds).getImages().get(0).getUri().toString() : null;
    }

    @Override
    public String getActionTitle() {
        return mAds.getCallToAction();
    }

    @Override
    public int getAdsType() {
        return 4;
    }

    @Override
    protected int getSSPId() {
        return 2;
    }

    @Override
    public void destroy() {
        super.destroy();
        mAds.destroy();
    }
}
