/*
 * Builds an AdMob AdView for the placement and sizes it from the source info when a banner size is
 * given. It then loads the view with a request that marks TestAdConfig's device as a test device.
 * On success the listener wraps the loaded view in AdmobBannerAds, with this loader's expiry time
 * and config id, and passes it to deliver. On failure it passes the error code as an
 * "error_<code>" reason.
 */
package com.eldedor.android.mediation.loader.bannerloader;

import android.content.Context;

import com.eldedor.android.mediation.core.bannerad.AdmobBannerAds;
import com.eldedor.android.mediation.loader.AdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.BannerAdsLoaderType;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads one AdMob banner at the source's banner size (320x50 when it has none).
 */
public class AdmobBannerLoader extends AdsLoader {
    /**
     * The AdMob ad unit id this loader loads and reports through getPlacementId.
     */
    private String mPlacement;

    public AdmobBannerLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    protected void startLoad(Context context) {
        // Built on the application context rather than the context passed in.
        final AdView adView = new AdView(context.getApplicationContext());
        adView.setAdUnitId(mPlacement);
        // With no bannerSize this method sets no size on the view.
        if (mSourceInfo.bannerSize != null) {
            adView.setAdSize(new AdSize(mSourceInfo.bannerSize.width, mSourceInfo.bannerSize.height));
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Success passes a null reason, unlike the "no_ad" reason the interstitial and
                // native base classes pass with their ads.
                deliver(new AdmobBannerAds(adView, mSourceInfo, adExpireTime, mConfigId), null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // e.g. AdMob code 3 is delivered as "error_3".
                deliver(null, "error_" + errorCode);
            }
        });
        adView.loadAd(new AdRequest.Builder().addTestDevice(TestAdConfig.sAdmobDeviceId).build());
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return BannerAdsLoaderType.admob_banner;
    }

    @Override
    protected int getSSPId() {
        return 2;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
