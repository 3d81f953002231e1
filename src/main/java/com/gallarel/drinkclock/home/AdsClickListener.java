package com.gallarel.drinkclock.home;

import com.eldedor.android.mediation.core.Ads;

/**
 * Ad click listener that forwards each click to BannerAdsCallback.onAdsClick with the captured
 * callback.
 */
final class AdsClickListener implements Ads.OnAdsClickListener {
    private final BannerAdsCallback owner;

    private AdsClickListener(BannerAdsCallback owner) {
        this.owner = owner;
    }

    public static Ads.OnAdsClickListener create(BannerAdsCallback owner) {
        return new AdsClickListener(owner);
    }

    @Override
    public void onAdsClick() {
        BannerAdsCallback.onAdsClick(owner);
    }
}
