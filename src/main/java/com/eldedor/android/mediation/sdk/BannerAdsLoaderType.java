package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.loader.AdsLoader;

/**
 * Banner loader kinds. No banner loader is in this SDK, so none is created and a source skips them.
 */
public enum BannerAdsLoaderType implements IAdsLoaderType {
    facebook_banner, admob_banner, mopub_banner;

    public String getName() {
        return name();
    }

    public boolean canWork() {
        return true;
    }

    public boolean supportMultiFloor() {
        return true;
    }

    public boolean needPlacement() {
        return true;
    }

    public AdsLoader create(AdsSourceInfo info, String posId, int priority) {
        return null;
    }
}
