// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialAd and its dialog: showing an ad
// reports it displayed and, as no network screen exists here, hidden right after.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Unlike AppLovin, which renders a full-screen ad and reports adHidden when the user closes it,
 * this stub draws nothing and posts adHidden at once.
 */
public class AppLovinInterstitialAd {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public static AppLovinInterstitialAd create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAd();
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (displayListener == null) {
            return;
        }
        displayListener.adDisplayed(ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
