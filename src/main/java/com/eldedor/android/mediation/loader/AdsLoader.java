package com.eldedor.android.mediation.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;

import java.util.concurrent.TimeUnit;

/**
 * Loads one ad from one network for a source. The outcome reaches the source's listener once, on
 * the main thread: the ad, or a failure when the network fails, the loader's condition is not
 * met, or the time-out passes first.
 */
public abstract class AdsLoader {

    public interface LoadListener {
        void onLoaded(AdsLoader loader, Ads ad);

        void onFailed(AdsLoader loader, String reason);
    }

    protected AdsSourceInfo mSourceInfo;
    /**
     * How long, in ms, an ad of this loader stays valid.
     */
    protected long adExpireTime = TimeUnit.HOURS.toMillis(1);
    protected int mConfigId;
    private LoadListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeOut();
            deliver(null, "time_out");
        }
    };

    public AdsLoader(AdsSourceInfo sourceInfo, int configId) {
        mSourceInfo = sourceInfo;
        mConfigId = configId;
    }

    public abstract IAdsLoaderType getLoaderType();

    protected int getSSPId() {
        return 0;
    }

    public void onTimeOut() {
    }

    public long getMaxTimeOutTime() {
        return TimeUnit.SECONDS.toMillis(30);
    }

    public boolean supportTimeOut() {
        return true;
    }

    public abstract String getPlacementId();

    /**
     * Why the loader cannot load now, or null when it can.
     */
    public String notMetCondition() {
        return null;
    }

    public void setAdExpireTime(long expireTime) {
        adExpireTime = expireTime;
    }

    public void load(Context context, LoadListener listener) {
        mListener = listener;
        String condition = notMetCondition();
        if (condition != null) {
            deliver(null, condition);
            return;
        }
        if (supportTimeOut()) {
            mMainHandler.postDelayed(mTimeOutRunnable, getMaxTimeOutTime());
        }
        // An ad space whose call to action opens in the browser hands the network a context that
        // reroutes its launches.
        if (AdManager.getInstance().isCTABrowserChanged(mSourceInfo.adSpace)) {
            context = new BrowserRedirectContext(context);
        }
        startLoad(context);
    }

    protected abstract void startLoad(Context context);

    /**
     * An ad that arrives after the outcome was delivered (a late answer after the time-out) is
     * destroyed.
     */
    protected void deliver(final Ads ad, final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mMainHandler.removeCallbacks(mTimeOutRunnable);
                LoadListener listener = mListener;
                mListener = null;
                if (listener == null) {
                    if (ad != null) {
                        ad.destroy();
                    }
                } else if (ad != null) {
                    ad.loaderType = getLoaderType();
                    if (ad instanceof NativeAds) {
                        ((NativeAds) ad).preloadImages();
                    }
                    listener.onLoaded(AdsLoader.this, ad);
                } else {
                    listener.onFailed(AdsLoader.this, reason);
                }
            }
        });
    }

    public void destroy() {
        mMainHandler.removeCallbacks(mTimeOutRunnable);
        mListener = null;
    }
}
