// Stand-in for Google Mobile Ads' legacy com.google.android.gms.ads.formats.NativeAppInstallAd:
// its icon and image are the stub server's placeholders.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    public NativeAd.Image getIcon() {
        return image("ad_icon_teal.png");
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image("ad_image_orange.png"));
    }
}
