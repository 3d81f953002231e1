// Stand-in for Google Mobile Ads' legacy com.google.android.gms.ads.formats.NativeAd: a native ad
// whose texts are made from its ad unit id; a click on its NativeAdView reaches the AdListener
// it was loaded with.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    private final String adUnitId;
    private AdListener listener;

    protected NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "AdMob ad " + adUnitId;
    }

    public String getBody() {
        return "AdMob unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    void performClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void destroy() {
        listener = null;
    }
}
