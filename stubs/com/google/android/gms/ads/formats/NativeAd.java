// Stand-in for Google Mobile Ads' legacy com.google.android.gms.ads.formats.NativeAd: a native ad
// whose texts and images (the stub server's placeholders) are made from its ad unit id; a click
// on its NativeAdView reaches the AdListener it was loaded with.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import stubserver.StubServer;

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

    Image image(String name) {
        return new Image(Uri.parse(StubServer.imageUrl(name, adUnitId)));
    }

    void performClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void destroy() {
        listener = null;
    }

    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
