/*
 * Handles banner load results for HomeFragment. A loaded banner replaces the fragment's previous
 * one, which is destroyed first. The new banner gets a click listener, and a click reloads a fresh
 * banner through loadBannerAd and records the click.
 */
package com.gallarel.drinkclock.home;

import com.daltedex.business.bbase;
import com.eldedor.android.mediation.core.BannerAds;

class BannerAdsCallback implements com.daltedex.business.func.ads.b.BannerLoadListener {
    final HomeFragment fragment;

    BannerAdsCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A failed load leaves the current banner, if any, in place.
     */
    @Override
    public void onBannerFailed() {

    }

    @Override
    public void onBannerLoaded(BannerAds bannerAds) {
        if (fragment.ads != null) {
            fragment.ads.destroy();
        }
        bannerAds.setOnAdsClickListener(AdsClickListener.create(this));
        fragment.ads = bannerAds;
    }

    static void onAdsClick(BannerAdsCallback owner) {
        // Reload the banner after it was clicked
        owner.fragment.loadBannerAd();
        bbase.usage().recordAdClick(owner.fragment.getAdBean().getDavinciId());
    }
}
