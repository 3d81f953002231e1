/*
 * Asks the AppLovin SDK instance for the given context to load the next ad for the placement's
 * zone id. A received ad is wrapped in ApplovinInterstitialAds, together with the SDK, the
 * application context, this source's info, the expiry time and the config id. A failure is passed
 * on as "error_<code>". Unlike the AdMob and Facebook loaders, it does not override getSSPId.
 */
package com.eldedor.android.mediation.loader.interstitialloader;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.eldedor.android.mediation.core.interstitialad.ApplovinInterstitialAds;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.InterstitialAdsLoaderType;

/**
 * Loads one AppLovin interstitial, from the placement's zone or the default zone when there is
 * none.
 */
public class ApplovinInterstitialLoader extends InterstitialAdsLoader {
    private String mPlacement;

    public ApplovinInterstitialLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void loadAd(final Context context) {
        // Final so the load listener can hand the same SDK instance to the ads object.
        final AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getAdService().loadNextAdForZoneId(mPlacement, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                // The context parameter is captured, hence final, and reduced to the application
                // context only when the ad arrives.
                onLoadSucceed(new ApplovinInterstitialAds(sdk, context.getApplicationContext(), ad, mSourceInfo, adExpireTime, mConfigId));
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // e.g. code 204 is reported as "error_204".
                onLoadFailed("error_" + errorCode);
            }
        });
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return InterstitialAdsLoaderType.applovin_interstitial;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
