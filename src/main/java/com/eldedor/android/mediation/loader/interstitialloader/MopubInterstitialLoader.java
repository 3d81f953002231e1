/*
 * Loads one MoPub interstitial for a placement and hands it to the base loader. loadAd creates the
 * MoPubInterstitial on the application context, with test mode following AdManager.sDebugMode, and
 * listens only for load and failure. On success the object is wrapped in MopubInterstitialAds,
 * which installs its own listener, and the loader drops its reference. Timeouts are not supported,
 * and destroy releases an interstitial that is still loading.
 */
package com.eldedor.android.mediation.loader.interstitialloader;

import android.content.Context;

import com.eldedor.android.mediation.core.interstitialad.MopubInterstitialAds;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.InterstitialAdsLoaderType;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialLoader extends InterstitialAdsLoader {
    /**
     * Holds the interstitial only while a load is pending; it is null once ownership passes to the
     * wrapped ad.
     */
    private MoPubInterstitial mLoadingInterstitial;
    private String mPlacement;

    public MopubInterstitialLoader(AdsSourceInfo sourceInfo, int configId, String placement) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void loadAd(Context context) {
        try {
            mLoadingInterstitial = new MoPubInterstitial(context.getApplicationContext(), mPlacement);
            mLoadingInterstitial.setTesting(AdManager.sDebugMode);
            mLoadingInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    MopubInterstitialAds ads = new MopubInterstitialAds(mLoadingInterstitial, mSourceInfo, adExpireTime, mConfigId);
                    // Cleared so that destroying this loader does not destroy the ad now owned by
                    // MopubInterstitialAds.
                    mLoadingInterstitial = null;
                    onLoadSucceed(ads);
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    // A null error code is reported as an empty message.
                    if (errorCode != null) {
                        onLoadFailed(errorCode.toString());
                    } else {
                        onLoadFailed("");
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                }
            });
            mLoadingInterstitial.load();
        } catch (Exception e) {
            // Any exception while creating the interstitial or starting the load is reported as a
            // load failure instead of being thrown.
            onLoadFailed(e);
        }
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return InterstitialAdsLoaderType.mopub_interstitial;
    }

    @Override
    protected int getSSPId() {
        return 5;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public long getMaxTimeOutTime() {
        return 0;
    }

    @Override
    public boolean supportTimeOut() {
        return false;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }

    @Override
    public void destroy() {
        if (mLoadingInterstitial != null) {
            // The listener is removed first, so no callback reaches this loader during or after
            // the destroy.
            mLoadingInterstitial.setInterstitialAdListener(null);
            mLoadingInterstitial.destroy();
        }
        super.destroy();
    }
}
