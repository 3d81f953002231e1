/*
 * Wraps an already loaded MoPub interstitial as an InterstitialAds and replaces its listener, so
 * that show, click and dismiss events reach the base class through onShown, onClick and onClose.
 * Showing is passed to the MoPub object, and destroy releases both the base state and the MoPub
 * object.
 */
package com.eldedor.android.mediation.core.interstitialad;

import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialAds extends InterstitialAds {
    private MoPubInterstitial mInterstitial;

    public MopubInterstitialAds(MoPubInterstitial interstitial, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        this.mInterstitial = interstitial;
        // Replaces the listener the loader set while loading, so the load and fail callbacks now
        // do nothing.
        this.mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                MopubInterstitialAds.this.onShown(AdManager.sContext);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                MopubInterstitialAds.this.onClick(AdManager.sContext);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                MopubInterstitialAds.this.onClose();
            }
        });
    }

    @Override
    public void showAsInterstitial() {
        mInterstitial.show();
    }

    @Override
    protected int getSSPId() {
        return 5;
    }

    @Override
    public int getAdsType() {
        return 31;
    }

    @Override
    public void destroy() {
        // The base class is cleaned up first, then the MoPub interstitial, which this object owns
        // once loading is done.
        super.destroy();
        mInterstitial.destroy();
    }
}
