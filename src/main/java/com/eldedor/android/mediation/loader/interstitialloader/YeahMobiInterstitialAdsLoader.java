/*
 * Requests one interstitial through CTService.getInterstitial for the placement on the application
 * context. The success callback builds YeahMobiInterstitialAds, keeps it in mLoadedAds and passes
 * it to onLoadSucceed. The failure callback passes the result's error message to onLoadFailed.
 * Later click and close callbacks on the same listener are forwarded to the kept ads object.
 */
package com.eldedor.android.mediation.loader.interstitialloader;

import android.content.Context;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.eldedor.android.mediation.core.interstitialad.YeahMobiInterstitialAds;
import com.eldedor.android.mediation.loader.InterstitialAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.InterstitialAdsLoaderType;

/**
 * Loads one YeahMobi (CloudTech) interstitial. The ad's click and close events go to the ad built
 * from the load.
 */
public class YeahMobiInterstitialAdsLoader extends InterstitialAdsLoader {
    private String mPlacement;
    /**
     * Null until a load succeeds, then the last ads object built by this loader; a later success
     * replaces it.
     */
    private YeahMobiInterstitialAds mLoadedAds;

    public YeahMobiInterstitialAdsLoader(AdsSourceInfo sourceInfo, String placement, int configId) {
        super(sourceInfo, configId);
        mPlacement = placement;
    }

    @Override
    public void loadAd(Context context) {
        CTService.getInterstitial(context.getApplicationContext(), mPlacement, new CTAdEventListener() {
            @Override
            public void onAdviewGotAdSucceed(CTNative result) {
                // Stored before onLoadSucceed so that click or close callbacks arriving afterwards
                // find it.
                mLoadedAds = new YeahMobiInterstitialAds(result, mSourceInfo, adExpireTime, mConfigId);
                onLoadSucceed(mLoadedAds);
            }

            @Override
            public void onAdviewGotAdFail(CTNative result) {
                onLoadFailed(result.getErrorsMsg());
            }

            @Override
            public void onAdviewClicked(CTNative result) {
                // A click that comes before any successful load is ignored.
                if (mLoadedAds != null) {
                    // The click is forwarded with a null argument because this callback supplies
                    // no context.
                    mLoadedAds.onClick(null);
                }
            }

            @Override
            public void onAdviewClosed(CTNative result) {
                // A close that comes before any successful load is likewise ignored.
                if (mLoadedAds != null) {
                    mLoadedAds.onClose();
                }
            }
        });
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return InterstitialAdsLoaderType.yeahmobi_interstitial;
    }

    @Override
    public String getPlacementId() {
        return mPlacement;
    }
}
