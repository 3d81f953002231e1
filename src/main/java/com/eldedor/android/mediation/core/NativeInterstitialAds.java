package com.eldedor.android.mediation.core;

import android.content.Context;
import android.content.Intent;

import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.NativeInterstitialActivity;

/**
 * A native ad shown full screen by NativeInterstitialActivity. Clicks and closes of the wrapped
 * ad reach this ad's listeners; the wrapped ad records its show and clicks, this ad none.
 */
public class NativeInterstitialAds extends InterstitialAds {
    private NativeAds mNativeAd;
    private boolean mShowTopOnLS;

    public NativeInterstitialAds(NativeAds nativeAd) {
        super(nativeAd.sourceInfo, nativeAd.getValidTime(), nativeAd.configId);
        mNativeAd = nativeAd;
    }

    public NativeAds getNativeAd() {
        return mNativeAd;
    }

    public void setShowTopOnLS(boolean showTopOnLS) {
        mShowTopOnLS = showTopOnLS;
    }

    @Override
    public boolean isExpired() {
        return mNativeAd.isExpired();
    }

    /**
     * Parks the ad in AdManager under a timestamp that the activity withdraws it by.
     */
    @Override
    public void showAsInterstitial() {
        long timestamp = System.nanoTime();
        AdManager.getInstance().depositAd(timestamp, this);
        Context context = AdManager.sContext;
        Intent intent = new Intent(context, NativeInterstitialActivity.class);
        intent.putExtra(NativeInterstitialActivity.EXTRA_AD_TIMESTAMP, timestamp);
        intent.putExtra(NativeInterstitialActivity.EXTRA_TOP_ON_LS, mShowTopOnLS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(Context context) {
        if (clickListener != null) {
            clickListener.onAdsClick();
        }
    }

    @Override
    public int getAdsType() {
        return mNativeAd.getAdsType();
    }

    @Override
    protected int getSSPId() {
        return mNativeAd.getSSPId();
    }

    @Override
    public void destroy() {
        super.destroy();
        mNativeAd.destroy();
    }
}
