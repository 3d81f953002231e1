/*
 * Creates a Facebook InterstitialAd for the placement on the application context, attaches a
 * listener and loads it. Of the listener's callbacks, only onError and onAdLoaded act. onError
 * reports the AdError's message as the reason. onAdLoaded wraps the ad in FacebookInterstitialAds,
 * with this loader's expiry time and config id, and passes it to onLoadSucceed. The display,
 * dismiss, click and impression callbacks are empty here.
 */
package com.eldedor.android.mediation.loader.interstitialloader;

import android.content.Context;

import com.eldedor.android.mediation.core.interstitialad.FacebookInterstitialAds;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.InterstitialAdsLoaderType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Loads one Facebook Audience Network interstitial.
 */
public class FacebookInterstitialAdsLoader extends InterstitialAdsLoader {
    private String mPlacement;

    public FacebookInterstitialAdsLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void loadAd(Context context) {
        // Final so the listener can wrap the same instance that it was attached to.
        final InterstitialAd interstitial = new InterstitialAd(context.getApplicationContext(), mPlacement);
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The reason is the SDK's message text rather than a code, unlike the
                // "error_<code>" reasons of the AdMob loaders.
                onLoadFailed(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad's constructor takes over the listener for its later events.
                onLoadSucceed(new FacebookInterstitialAds(interstitial, mSourceInfo, adExpireTime, mConfigId));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Starts the load only after the listener is in place, so onAdLoaded or onError reaches
        // it.
        interstitial.loadAd();
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return InterstitialAdsLoaderType.facebook_interstitial;
    }

    @Override
    protected int getSSPId() {
        return 1;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
