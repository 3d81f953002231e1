package com.eldedor.android.mediation.sdk;

/**
 * What a source, its loaders and its ads share: the ad space, the banner size and how many ads a
 * request fills.
 */
public class AdsSourceInfo {
    public int adSpace;
    public BannerSize bannerSize;
    public int adsCount = 1;

    public AdsSourceInfo(int adSpace) {
        this.adSpace = adSpace;
    }

    @Override
    public String toString() {
        return "[" + adSpace + "]";
    }
}
