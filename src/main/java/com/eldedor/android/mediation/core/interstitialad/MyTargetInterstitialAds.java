/*
 * Adapts a loaded myTarget InterstitialAd. A listener set in the constructor maps its click,
 * display and dismiss to onClick, onShown and onClose. showAsInterstitial calls show, and destroy
 * releases the myTarget ad after the base cleanup.
 */
package com.eldedor.android.mediation.core.interstitialad;

import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.my.target.ads.InterstitialAd;

/**
 * Wraps a loaded myTarget interstitial and forwards its display, click and dismiss events.
 */
public class MyTargetInterstitialAds extends InterstitialAds {
    private InterstitialAd mInterstitial;

    public MyTargetInterstitialAds(InterstitialAd interstitial, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        mInterstitial = interstitial;
        // The load callbacks onLoad and onNoAd do nothing, since this wrapper is built around an
        // ad that has already loaded.
        mInterstitial.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(InterstitialAd ad) {
            }

            @Override
            public void onNoAd(String reason, InterstitialAd ad) {
            }

            @Override
            public void onClick(InterstitialAd ad) {
                // Qualified with the outer class because, inside the listener, the name onClick
                // resolves to the listener's own onClick(InterstitialAd), which does not accept a
                // Context.
                MyTargetInterstitialAds.this.onClick(AdManager.sContext);
            }

            @Override
            public void onDisplay(InterstitialAd ad) {
                MyTargetInterstitialAds.this.onShown(AdManager.sContext);
            }

            @Override
            public void onDismiss(InterstitialAd ad) {
                MyTargetInterstitialAds.this.onClose();
            }
        });
    }

    @Override
    public void showAsInterstitial() {
        mInterstitial.show();
    }

    @Override
    public int getAdsType() {
        return 7;
    }

    @Override
    public void destroy() {
        super.destroy();
        mInterstitial.destroy();
    }
}
