/*
 * Wraps a loaded AdMob AdView as a banner ad. AdMob's click callback becomes this ad's click,
 * getAdView hands the same view out for display, and destroy releases it after the base cleanup.
 */
package com.eldedor.android.mediation.core.bannerad;

import android.view.View;

import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * A loaded AdMob banner; its clicks reach the caller's listener.
 */
public class AdmobBannerAds extends BannerAds {
    private AdView mAdView;

    public AdmobBannerAds(AdView adView, AdsSourceInfo sourceInfo, long expireTime, int configId) {
        super(sourceInfo, expireTime, configId);
        mAdView = adView;
        // Only the click callback is overridden, so the view's other AdListener events do nothing
        // here; the click uses the application context from AdManager.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                AdmobBannerAds.this.onClick(AdManager.sContext);
            }
        });
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public int getAdsType() {
        return 4;
    }

    @Override
    protected int getSSPId() {
        return 2;
    }

    @Override
    public void destroy() {
        super.destroy();
        mAdView.destroy();
    }
}
