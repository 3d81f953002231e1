/*
 * Shows a loaded AppLovin ad through an interstitial dialog created once per ad. The constructor
 * builds the dialog from the SDK and context and attaches display and click listeners, which feed
 * onShown, onClose and onClick. showAsInterstitial then renders the stored ad in that dialog.
 */
package com.eldedor.android.mediation.core.interstitialad;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * Wraps a loaded AppLovin ad and shows it in AppLovin's interstitial, forwarding its display,
 * click and hide events.
 */
public class ApplovinInterstitialAds extends InterstitialAds {
    private AppLovinInterstitialAd mDialog;
    private AppLovinAd mAd;

    public ApplovinInterstitialAds(AppLovinSdk sdk, final Context context, AppLovinAd ad, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        mAd = ad;
        // The dialog and its listeners are built at construction rather than at show time, so a
        // later show reuses them, and its events carry the context passed here instead of
        // AdManager's.
        mDialog = AppLovinInterstitialAd.create(sdk, context);
        mDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                onShown(context);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                onClose();
            }
        });
        mDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                onClick(context);
            }
        });
    }

    @Override
    public void showAsInterstitial() {
        mDialog.showAndRender(mAd);
    }

    @Override
    public int getAdsType() {
        return 10;
    }
}
