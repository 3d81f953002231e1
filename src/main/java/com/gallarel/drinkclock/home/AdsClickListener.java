package com.gallarel.drinkclock.home;

import com.eldedor.android.mediation.core.Ads;

/**
 * Ad click listener that forwards each click to HomeAdsCallback.onAdsClick with the captured
 * callback.
 */
final class AdsClickListener implements Ads.OnAdsClickListener {
    private final HomeAdsCallback owner;

    private AdsClickListener(HomeAdsCallback owner) {
        this.owner = owner;
    }

    public static Ads.OnAdsClickListener create(HomeAdsCallback owner) {
        return new AdsClickListener(owner);
    }

    @Override
    public void onAdsClick() {
        HomeAdsCallback.onAdsClick(owner);
    }
}
