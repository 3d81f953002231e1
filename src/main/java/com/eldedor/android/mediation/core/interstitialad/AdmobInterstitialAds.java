/*
 * Adapts a loaded AdMob InterstitialAd to the mediation's interstitial type. The constructor
 * installs one AdListener that maps AdMob's open, click and close callbacks onto onShown, onClick
 * and onClose. showAsInterstitial therefore only has to call show, and the events follow from
 * AdMob.
 */
package com.eldedor.android.mediation.core.interstitialad;

import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps a loaded AdMob interstitial and forwards its open, click and close events.
 */
public class AdmobInterstitialAds extends InterstitialAds {
    private InterstitialAd mInterstitial;

    public AdmobInterstitialAds(InterstitialAd interstitial, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        mInterstitial = interstitial;
        // The listener is set in the constructor, before any show, so the opened callback that
        // records the show cannot be missed; shown and click events use AdManager's application
        // context.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                AdmobInterstitialAds.this.onShown(AdManager.sContext);
            }

            @Override
            public void onAdClicked() {
                AdmobInterstitialAds.this.onClick(AdManager.sContext);
            }

            @Override
            public void onAdClosed() {
                AdmobInterstitialAds.this.onClose();
            }
        });
    }

    @Override
    public void showAsInterstitial() {
        mInterstitial.show();
    }

    @Override
    protected int getSSPId() {
        return 2;
    }

    @Override
    public int getAdsType() {
        return 4;
    }
}
