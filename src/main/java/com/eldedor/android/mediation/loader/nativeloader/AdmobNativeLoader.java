/*
 * Builds an AdMob AdLoader for the placement that asks only for app-install native ads, then loads
 * it with a request marking TestAdConfig's device as a test device. The app-install callback wraps
 * the ad in AdmobNativeAds, keeps it in mLoadedAds and passes it to onLoadSucceed. The same
 * AdListener sends a failure's error code to onLoadFailed(int) and forwards clicks to the kept ad.
 */
package com.eldedor.android.mediation.loader.nativeloader;

import android.content.Context;

import com.eldedor.android.mediation.core.nativead.AdmobNativeAds;
import com.eldedor.android.mediation.loader.NativeAdsLoader;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.NativeAdsLoaderType;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * Loads one AdMob native app-install ad. AdMob reports the ad's clicks to the loader's listener,
 * which hands them to the ad.
 */
public class AdmobNativeLoader extends NativeAdsLoader {
    private String mPlacement;
    /**
     * Null until the first success, then the last ad this loader built; the click callback needs
     * it because AdMob reports clicks to the AdLoader's listener, not to the ad object.
     */
    private AdmobNativeAds mLoadedAds;

    public AdmobNativeLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void requestAd(Context context, int health) {
        AdLoader loader = new AdLoader.Builder(context.getApplicationContext(), mPlacement)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Kept before onLoadSucceed so that a later click reaches this ad.
                        mLoadedAds = new AdmobNativeAds(ad, mSourceInfo, adExpireTime, mConfigId);
                        onLoadSucceed(mLoadedAds);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // NativeAdsLoader turns this into the reason "error_<code>", e.g. 2 gives
                        // "error_2".
                        onLoadFailed(errorCode);
                    }

                    @Override
                    public void onAdClicked() {
                        if (mLoadedAds != null) {
                            // Passes AdManager's static context because the click callback
                            // supplies none.
                            mLoadedAds.onClick(AdManager.sContext);
                        }
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().addTestDevice(TestAdConfig.sAdmobDeviceId).build());
    }

    /**
     * Declares the narrower NativeAdsLoaderType as its return type, where the banner and
     * interstitial loaders return IAdsLoaderType.
     */
    @Override
    public NativeAdsLoaderType getLoaderType() {
        return NativeAdsLoaderType.admob_native;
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
