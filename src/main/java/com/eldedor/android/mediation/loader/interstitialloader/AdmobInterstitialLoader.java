/*
 * Creates an AdMob InterstitialAd for the placement, attaches a listener, then starts a load whose
 * request marks TestAdConfig's device as a test device. A loaded ad is wrapped in
 * AdmobInterstitialAds, with this loader's expiry time and config id, and handed to onLoadSucceed.
 * A failure becomes an "error_<code>" reason for onLoadFailed.
 */
package com.eldedor.android.mediation.loader.interstitialloader;

import android.content.Context;

import com.eldedor.android.mediation.core.interstitialad.AdmobInterstitialAds;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.InterstitialAdsLoaderType;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one AdMob interstitial, asking for test ads on the device TestAdConfig names.
 */
public class AdmobInterstitialLoader extends InterstitialAdsLoader {
    private String mPlacement;

    public AdmobInterstitialLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void loadAd(Context context) {
        // Uses the application context; final so the listener below can wrap the very instance it
        // loaded.
        final InterstitialAd interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(mPlacement);
        // The listener is attached before loadAd starts the request, so the load's result has a
        // receiver.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onLoadSucceed(new AdmobInterstitialAds(interstitial, mSourceInfo, adExpireTime, mConfigId));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // e.g. error code 3 is reported as "error_3".
                onLoadFailed("error_" + errorCode);
            }
        });
        interstitial.loadAd(new AdRequest.Builder().addTestDevice(TestAdConfig.sAdmobDeviceId).build());
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return InterstitialAdsLoaderType.admob_interstitial;
    }

    @Override
    protected int getSSPId() {
        return 2;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
