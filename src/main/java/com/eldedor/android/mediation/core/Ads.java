package com.eldedor.android.mediation.core;

import android.content.Context;

import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;

import java.util.HashMap;

/**
 * Base of every mediated ad: its source, its expiry and the click and close listeners of the
 * caller. Shows and clicks are recorded through AdManager.sDataCollect.
 */
public abstract class Ads {

    public interface OnAdsClickListener {
        void onAdsClick();
    }

    public interface OnAdsCloseListener {
        void onAdsClose();
    }

    public AdsSourceInfo sourceInfo;
    /**
     * The network the ad was loaded from, set by its loader.
     */
    public IAdsLoaderType loaderType;
    protected int configId;
    private long expireAt;
    protected OnAdsClickListener clickListener;
    private OnAdsCloseListener closeListener;

    /**
     * expireTime is how long, in ms, the ad stays valid from now.
     */
    public Ads(AdsSourceInfo info, long expireTime, int configId) {
        this.sourceInfo = info;
        this.configId = configId;
        this.expireAt = System.currentTimeMillis() + expireTime;
    }

    public void setOnAdsClickListener(OnAdsClickListener listener) {
        clickListener = listener;
    }

    public void setOnAdsCloseListener(OnAdsCloseListener listener) {
        closeListener = listener;
    }

    public abstract int getAdsType();

    protected int getSSPId() {
        return 0;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expireAt;
    }

    /**
     * How long the ad stays valid from now, 0 once it has expired.
     */
    public long getValidTime() {
        return Math.max(0, expireAt - System.currentTimeMillis());
    }

    public void onShown(Context context) {
        record("AD_SHOW");
    }

    public void onClick(Context context) {
        record("AD_CLICK");
        if (clickListener != null) {
            clickListener.onAdsClick();
        }
    }

    public void onClose() {
        if (closeListener != null) {
            closeListener.onAdsClose();
        }
    }

    public void destroy() {
        clickListener = null;
        closeListener = null;
    }

    private void record(String event) {
        if (AdManager.sDataCollect != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ad_space", sourceInfo != null ? sourceInfo.adSpace : 0);
            params.put("ads_type", getAdsType());
            params.put("config_id", configId);
            AdManager.sDataCollect.recordData(event, params);
        }
    }
}
