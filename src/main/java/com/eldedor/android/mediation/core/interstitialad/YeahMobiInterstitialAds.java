/*
 * Wraps a loaded CloudTech CTNative used as an interstitial. No event listener is attached, so
 * only the show is reported, and destroy releases the CTNative after the base cleanup.
 */
package com.eldedor.android.mediation.core.interstitialad;

import com.cloudtech.ads.core.CTNative;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * Wraps a loaded YeahMobi (CloudTech) interstitial.
 */
public class YeahMobiInterstitialAds extends InterstitialAds {
    private CTNative mInterstitial;

    public YeahMobiInterstitialAds(CTNative interstitial, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        mInterstitial = interstitial;
    }

    @Override
    public void showAsInterstitial() {
        mInterstitial.showInterstitial();
        // The show is recorded right after showInterstitial returns, since nothing here hears the
        // network's own display event.
        onShown(AdManager.sContext);
    }

    @Override
    public int getAdsType() {
        return 9;
    }

    @Override
    public void destroy() {
        super.destroy();
        mInterstitial.destroy();
    }
}
