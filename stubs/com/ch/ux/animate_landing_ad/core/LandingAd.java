// Stand-in for com.ch.ux.animate_landing_ad.core.LandingAd (not served): a full-screen page in the
// theme colour with the message and the native ad, shown through the stand-in's LandingAdView.
// It is ready as soon as it shows; Close without an ad is a skip, and without an ad the page closes
// by itself (not by the user) after a short pause.
package com.ch.ux.animate_landing_ad.core;

import android.content.Context;
import android.view.View;

import com.ch.ux.animate_landing_ad.landing.LandingAdView;
import com.eldedor.android.mediation.core.NativeAds;

public class LandingAd {
    private final LandingAdView view;
    private final LandingAdListener listener;

    public LandingAd(Context context, int themeColor, NativeAds nativeAds, String message, final LandingAdListener listener) {
        this.listener = listener;
        view = new LandingAdView(context).setResultText(message).setNativeAds(nativeAds);
        view.getView().setBackgroundColor(themeColor);
        view.setListener(new com.ch.ux.animate_landing_ad.landing.LandingAdListener() {
            @Override
            public void onAdShow(int orientation) {
                listener.onAdShown(orientation);
            }

            @Override
            public void onAdClick(int orientation) {
                listener.onAdClicked(orientation);
            }

            @Override
            public void onAdClose(int orientation) {
                listener.onAdClosed(true);
            }

            @Override
            public void onLandingFinished(boolean withAd) {
                listener.onAdClosed(false);
            }

            @Override
            public void onLandingClosed(boolean keepOpen) {
                listener.onAdSkipped(view.getView().getResources().getConfiguration().orientation);
            }
        });
    }

    public View getView() {
        return view.getView();
    }

    public void show() {
        listener.onAdReady(true);
        view.startAnimation();
    }

    public void destroy() {
        view.release();
    }
}
