/*
 * Parses the placement as a myTarget slot id, then builds an InterstitialAd for that slot on the
 * application context and loads it. onLoad wraps the ad in MyTargetInterstitialAds, with this
 * loader's expiry time and config id, and passes it to onLoadSucceed. onNoAd passes the SDK's
 * reason string to onLoadFailed. The click, display and dismiss callbacks do nothing here.
 */
package com.eldedor.android.mediation.loader.interstitialloader;

import android.content.Context;

import com.eldedor.android.mediation.core.interstitialad.MyTargetInterstitialAds;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.InterstitialAdsLoaderType;
import com.my.target.ads.InterstitialAd;

/**
 * Loads one myTarget interstitial. myTarget slots are numbers; a placement that is not one fails
 * the load.
 */
public class MyTargetInterstitialLoader extends InterstitialAdsLoader {
    private String mPlacement;

    public MyTargetInterstitialLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void loadAd(Context context) {
        int slotId;
        try {
            // e.g. "12345" parses to 12345, while "abc", an empty string or a null placement
            // throws NumberFormatException.
            slotId = Integer.parseInt(mPlacement);
        } catch (NumberFormatException e) {
            // Goes through the Exception overload, so the reason is "NumberFormatException". The
            // return keeps the SDK from being called without a slot id.
            onLoadFailed(e);
            return;
        }
        final InterstitialAd interstitial = new InterstitialAd(slotId, context.getApplicationContext());
        interstitial.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(InterstitialAd ad) {
                onLoadSucceed(new MyTargetInterstitialAds(interstitial, mSourceInfo, adExpireTime, mConfigId));
            }

            @Override
            public void onNoAd(String reason, InterstitialAd ad) {
                onLoadFailed(reason);
            }

            @Override
            public void onClick(InterstitialAd ad) {
            }

            @Override
            public void onDisplay(InterstitialAd ad) {
            }

            @Override
            public void onDismiss(InterstitialAd ad) {
            }
        });
        // Called only once the listener is set, so onLoad or onNoAd has somewhere to go.
        interstitial.load();
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return InterstitialAdsLoaderType.my_target_interstitial;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
