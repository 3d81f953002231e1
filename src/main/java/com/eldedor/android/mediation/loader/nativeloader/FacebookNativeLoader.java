/*
 * Creates a Facebook NativeAd for the placement on the application context, attaches a listener
 * and loads it. onAdLoaded wraps the ad in FacebookNativeAds, with this loader's expiry time and
 * config id, and passes it to onLoadSucceed. onError passes the AdError's numeric code, which
 * NativeAdsLoader turns into "error_<code>". The click and impression callbacks do nothing here.
 */
package com.eldedor.android.mediation.loader.nativeloader;

import android.content.Context;

import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.eldedor.android.mediation.loader.NativeAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.NativeAdsLoaderType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads one Facebook Audience Network native ad.
 */
public class FacebookNativeLoader extends NativeAdsLoader {
    private String mPlacement;

    public FacebookNativeLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void requestAd(Context context, int health) {
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), mPlacement);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Reports the numeric code, whereas the Facebook interstitial loader reports the
                // error message.
                onLoadFailed(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad's constructor takes over the listener for its clicks.
                onLoadSucceed(new FacebookNativeAds(nativeAd, mSourceInfo, adExpireTime, mConfigId));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Called after setAdListener so the result reaches the listener above.
        nativeAd.loadAd();
    }

    @Override
    public NativeAdsLoaderType getLoaderType() {
        return NativeAdsLoaderType.facebook_native;
    }

    @Override
    protected int getSSPId() {
        return 1;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
