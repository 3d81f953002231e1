package com.daltedex.lsextdrink.ui;

import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * A native ad as a network hands one on, valid for a minute, for the preloaded-ad paths.
 */
public class TestNativeAds extends NativeAds {

    public TestNativeAds() {
        super(new AdsSourceInfo(1), 60000, 0);
    }

    @Override
    public String getTitle() {
        return "Fresh water";
    }

    @Override
    public String getDescription() {
        return "A bottle for every day";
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
        return "Open";
    }

    @Override
    public int getAdsType() {
        return 0;
    }
}
