// Stand-in for com.ch.ux.animate_landing_ad.landing.LandingAdView (not served): shows the result text
// and the given native ad (in the mediation AdView) with a Close button. The ad's click and close
// reach onAdClick and onAdClose; without an ad, Close gives onLandingClosed(false) and the landing
// finishes by itself after a short pause.
package com.ch.ux.animate_landing_ad.landing;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;

public class LandingAdView {
    private static final long FINISH_DELAY_MS = 1500;
    private final LinearLayout view;
    private final TextView resultText;
    private final AdView adView;
    private NativeAds nativeAds;
    private LandingAdListener listener;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLandingFinished(false);
            }
        }
    };

    public LandingAdView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        resultText = new TextView(context);
        resultText.setTextColor(Color.WHITE);
        resultText.setTextSize(24);
        resultText.setGravity(Gravity.CENTER);
        adView = new AdView(context);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAds != null) {
                    nativeAds.onClose();
                } else if (listener != null) {
                    view.removeCallbacks(finish);
                    listener.onLandingClosed(false);
                }
            }
        });
        view.addView(resultText);
        view.addView(adView);
        view.addView(close);
    }

    public LandingAdView setResultText(String text) {
        resultText.setText(text);
        return this;
    }

    public LandingAdView setNativeAds(NativeAds ads) {
        nativeAds = ads;
        return this;
    }

    public View getView() {
        return view;
    }

    public void setListener(LandingAdListener listener) {
        this.listener = listener;
    }

    public void startAnimation() {
        final int orientation = view.getResources().getConfiguration().orientation;
        if (nativeAds == null) {
            view.postDelayed(finish, FINISH_DELAY_MS);
            return;
        }
        nativeAds.setOnAdsClickListener(new Ads.OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                if (listener != null) {
                    listener.onAdClick(orientation);
                }
            }
        });
        nativeAds.setOnAdsCloseListener(new Ads.OnAdsCloseListener() {
            @Override
            public void onAdsClose() {
                if (listener != null) {
                    listener.onAdClose(orientation);
                }
            }
        });
        adView.setAd(nativeAds, AdTemplate.full_screen_4);
        if (listener != null) {
            listener.onAdShow(orientation);
        }
    }

    public void release() {
        view.removeCallbacks(finish);
        listener = null;
    }
}
