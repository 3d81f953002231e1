// Stand-in for com.ch.ux.animate_landing_ad.LandingAdBuilder (not served): collects the landing page's
// settings for the stand-in LandingAd.
package com.ch.ux.animate_landing_ad;

import android.content.Context;

import com.ch.ux.animate_landing_ad.core.LandingAd;
import com.ch.ux.animate_landing_ad.core.LandingAdListener;
import com.eldedor.android.mediation.core.NativeAds;

public class LandingAdBuilder {
    private Context context;
    private int themeColor;
    private NativeAds nativeAds;
    private String message;

    public LandingAdBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    public LandingAdBuilder withThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public LandingAdBuilder withNativeAds(NativeAds nativeAds) {
        this.nativeAds = nativeAds;
        return this;
    }

    public LandingAdBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public LandingAd build(LandingAdListener listener) {
        return new LandingAd(context, themeColor, nativeAds, message, listener);
    }
}
