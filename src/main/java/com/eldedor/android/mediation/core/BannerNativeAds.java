/*
 * Adapts a loaded banner to the native-ad interface so it can fill a native slot. It copies the
 * banner's source, valid time and config, and answers null for every text and image URL;
 * destroying it destroys the banner too.
 */
package com.eldedor.android.mediation.core;

import android.view.View;

/**
 * A banner ad in a native slot: AdView shows the banner's own view instead of a template.
 */
public class BannerNativeAds extends NativeAds {
    private BannerAds mBanner;

    public BannerNativeAds(BannerAds banner) {
        super(banner.sourceInfo, banner.getValidTime(), banner.configId);
        mBanner = banner;
        // The banner's clicks are forwarded as this ad's click, with a null context because the
        // banner's listener supplies none.
        banner.setOnAdsClickListener(new OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                BannerNativeAds.this.onClick(null);
            }
        });
    }

    public View getBannerView() {
        return mBanner.getAdView();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    protected String getIconUrl() {
        return null;
    }

    @Override
    protected String getBannerUrl() {
        return null;
    }

    @Override
    public String getActionTitle() {
        return null;
    }

    @Override
    public int getAdsType() {
        return mBanner.getAdsType();
    }

    @Override
    public void destroy() {
        super.destroy();
        mBanner.destroy();
    }
}
