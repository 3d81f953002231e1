package com.eldedor.android.mediation.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One caller's request for an ad space's ads. It ends once, on the main thread, in its callback's
 * onFinished or onFailed, and the result is recorded with the actions taken on the way.
 */
public class AdRequest {
    public final int adSpace;
    public AdsSource.LoadAdsCallBack callBack;
    private final HashMap<String, Object> mActions = new HashMap<>();
    private boolean mEnded;

    public AdRequest(int adSpace) {
        this.adSpace = adSpace;
    }

    public void addAction(String action, boolean value) {
        mActions.put(action, value);
    }

    public void onAdLoaded() {
        end(true);
    }

    public void onAdFailed() {
        end(false);
    }

    private void end(final boolean success) {
        if (mEnded) {
            return;
        }
        mEnded = true;
        if (AdManager.sDataCollect != null) {
            HashMap<String, Object> params = new HashMap<>(mActions);
            params.put("ad_space", adSpace);
            params.put("result", success);
            AdManager.sDataCollect.recordData("AD_REQUEST", params);
        }
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callBack.onFinished();
                    } else {
                        callBack.onFailed();
                    }
                }
            });
        }
    }
}
