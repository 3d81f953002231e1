/*
 * Adapts a loaded Facebook Audience Network InterstitialAd. The constructor sets one listener that
 * forwards display, dismiss and click to onShown, onClose and onClick. showAsInterstitial calls
 * show, and destroy releases the Facebook ad after the base cleanup.
 */
package com.eldedor.android.mediation.core.interstitialad;

import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Wraps a loaded Facebook interstitial and forwards its display, click and dismiss events.
 */
public class FacebookInterstitialAds extends InterstitialAds {
    private InterstitialAd mInterstitial;

    public FacebookInterstitialAds(InterstitialAd interstitial, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        mInterstitial = interstitial;
        // Facebook's listener interface requires all six callbacks, but only display, dismiss and
        // click lead anywhere here.
        mInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                FacebookInterstitialAds.this.onShown(AdManager.sContext);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                FacebookInterstitialAds.this.onClose();
            }

            // The load and impression callbacks do nothing because the show is counted from
            // onInterstitialDisplayed; an error raised at this point is not forwarded.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                FacebookInterstitialAds.this.onClick(AdManager.sContext);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    @Override
    public void showAsInterstitial() {
        mInterstitial.show();
    }

    @Override
    protected int getSSPId() {
        return 1;
    }

    @Override
    public int getAdsType() {
        return 1;
    }

    @Override
    public void destroy() {
        super.destroy();
        mInterstitial.destroy();
    }
}
