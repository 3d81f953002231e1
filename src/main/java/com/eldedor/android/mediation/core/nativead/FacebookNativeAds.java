/*
 * Exposes a Facebook Audience Network NativeAd through NativeAds, with texts and image URLs read
 * straight from the Facebook ad. Facebook takes the clicks on the views registered in wrapAdView.
 * They come back through the listener set in the constructor as this ad's onClick. destroy
 * unregisters the views before destroying the ad.
 */
package com.eldedor.android.mediation.core.nativead;

import android.content.Context;
import android.view.View;

import com.eldedor.android.mediation.core.IAdTemplate;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Native ad backed by a Facebook Audience Network NativeAd. Facebook takes the clicks on the
 * views registered for interaction and reports them to this ad.
 */
public class FacebookNativeAds extends NativeAds {
    private NativeAd mAds;

    public FacebookNativeAds(NativeAd ads, AdsSourceInfo info, long expireTime, int configId) {
        super(info, expireTime, configId);
        mAds = ads;
        // The click uses AdManager's application context because Facebook's callback carries none;
        // the other callbacks are empty, so errors and impression logs are not forwarded.
        mAds.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                FacebookNativeAds.this.onClick(AdManager.sContext);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    public NativeAd getFacebookAds() {
        return mAds;
    }

    @Override
    public View wrapAdView(Context context, View actionView, IAdTemplate template) {
        // Unregistering first lets the same ad be bound to a new view, such as a fresh template,
        // without the old one staying registered. The clickable list comes from getClickableViews,
        // and the base class's own click listeners are not installed.
        mAds.unregisterView();
        mAds.registerViewForInteraction(actionView, getClickableViews(actionView));
        return actionView;
    }

    @Override
    public String getTitle() {
        return mAds.getAdTitle();
    }

    @Override
    public String getDescription() {
        return mAds.getAdBody();
    }

    @Override
    protected String getIconUrl() {
        return mAds.getAdIcon().getUrl();
    }

    @Override
    protected String getBannerUrl() {
        return mAds.getAdCoverImage().getUrl();
    }

    @Override
    public String getActionTitle() {
        return mAds.getAdCallToAction();
    }

    @Override
    public int getAdsType() {
        return 1;
    }

    @Override
    protected int getSSPId() {
        return 1;
    }

    @Override
    public void destroy() {
        super.destroy();
        mAds.unregisterView();
        mAds.destroy();
    }
}
