/*
 * Requests Flurry native ads for one ad space and hands each fetched ad to the base loader as a
 * FlurryNativeAds. requestAd initialises the Flurry agent with the API key from
 * AdManager.sInitConfig when no session is active, and loadFlurryAds then starts a session and
 * fetches with a load listener. On a fetch the ad is wrapped and given a second listener that
 * forwards full-screen and click events to the wrapper; on an error the code is recorded and
 * reported. notMetCondition blocks loading while the screen is off or a secure keyguard is locked.
 */
package com.eldedor.android.mediation.loader.nativeloader;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.eldedor.android.mediation.core.nativead.FlurryNativeAds;
import com.eldedor.android.mediation.loader.LoaderThreadProvider;
import com.eldedor.android.mediation.loader.NativeAdsLoader;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.NativeAdsLoaderType;
import com.eldedor.android.mediation.utility.AdLog;
import com.eldedor.android.mediation.utility.TestAdConfig;

import java.util.HashMap;

public class FlurryNativeLoader extends NativeAdsLoader {
	private static final String TAG = "FlurryNativeLoader";
	/**
	 * The ad currently being fetched; each loadFlurryAds call replaces it.
	 */
	private FlurryAdNative mLoadingFlurryAdNative;
	private String mAPIKey;
	private String mAdSpace;
    private Context mContext;
    /**
     * Bound to the shared loader thread for this loader type, taken from LoaderThreadProvider in
     * the constructor.
     */
    private Handler mHandler;

	public FlurryNativeLoader(AdsSourceInfo sourceInfo,String adSpace, int configId) {
		super(sourceInfo, configId);
		mAPIKey =  AdManager.sInitConfig.getFlurryApiKey();
		mAdSpace = adSpace;
        HandlerThread loaderThread = LoaderThreadProvider.getLoaderThread(getLoaderType());
        mHandler = new Handler(loaderThread.getLooper());
	}

	@Override
	public void requestAd(Context context, int health) {
		// The application context is stored and used for every later Flurry call and for the
		// wrapped ads.
		mContext = context.getApplicationContext();
		FlurryAgent.setLogEnabled(AdManager.sDebugMode);
		if(!FlurryAgent.isSessionActive()) {
			// A NullPointerException from init is printed, and the fetch is still attempted.
			try {
				FlurryAgent.init(mContext, mAPIKey);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		loadFlurryAds(mContext);
	}

    /**
     * Runs the same init as requestAd, then posts mLoadRunnable to mHandler so that the fetch runs
     * as a separate step on the loader thread.
     */
    private Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            FlurryAgent.setLogEnabled(AdManager.sDebugMode);
            if(!FlurryAgent.isSessionActive()) {
                try {
                    FlurryAgent.init(mContext, mAPIKey);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            mHandler.post(mLoadRunnable);
        }
    };

    private Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            loadFlurryAds(mContext);
        }
    };

	@Override
	public void onTimeOut() {
		
	}

	@Override
	public long getMaxTimeOutTime() {
		return 0L;
	}

	/**
	 * With supportTimeOut false no timeout applies, so the zero maximum and the empty onTimeOut
	 * have no effect.
	 */
	@Override
	public boolean supportTimeOut() {
		return false;
	}

	private void loadFlurryAds(Context context) {
		// A session is started for each fetch; the error path ends it, while after a successful
		// fetch the wrapped ad's destroy ends it.
		FlurryAgent.onStartSession(mContext);
		mLoadingFlurryAdNative = new FlurryAdNative(context, getPlacementId());
		FlurryAgent.setLogEnabled(AdManager.sDebugMode);
		FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();
		// Test ads follow TestAdConfig.sAllowFlurryTest, not the debug flag.
		if (TestAdConfig.sAllowFlurryTest) {
			flurryAdTargeting.setEnableTestAds(true);
		} else {
			flurryAdTargeting.setEnableTestAds(false);
		}
		// This listener handles only the fetch and the error; generateFlurryNativeAds replaces it
		// once the ad arrives.
		mLoadingFlurryAdNative.setListener(getFlurryLoadListener());
		mLoadingFlurryAdNative.setTargeting(flurryAdTargeting);
		mLoadingFlurryAdNative.fetchAd();
	}

	/**
	 * Builds the wrapper for a fetched ad and swaps the load listener for one that drives the
	 * wrapper's full-screen and click state, which decides when FlurryNativeAds may free the ad.
	 * Returns null for a null ad.
	 */
	private FlurryNativeAds generateFlurryNativeAds(FlurryAdNative flurryAdNative) {
		FlurryNativeAds nativeAds = null;
		if (flurryAdNative != null) {
			final FlurryNativeAds flurryNativeAds = new FlurryNativeAds(mContext, flurryAdNative, mSourceInfo, adExpireTime, mConfigId);
			nativeAds = flurryNativeAds;
			nativeAds.sourceInfo = mSourceInfo;
			flurryAdNative.setListener(new FlurryAdNativeListener() {
				@Override
				public void onFetched(FlurryAdNative flurryAdNative) {

				}

				@Override
				public void onShowFullscreen(FlurryAdNative flurryAdNative) {
					if(AdManager.sDebugMode)
						AdLog.w(TAG,"onShowFullscreen ---> flurryAdNative: "+flurryAdNative);
					// Sets the wrapper's showing flag, so a destroy during the full-screen view is
					// put off.
					flurryNativeAds.onShowFullScreen();
				}

				@Override
				public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
					if(AdManager.sDebugMode)
						AdLog.w(TAG,"onCloseFullscreen ---> flurryAdNative: "+flurryAdNative);
					// Clears the flag and finishes any destroy that was put off while the view was
					// open.
					flurryNativeAds.onCloseFullScreen();
				}

				@Override
				public void onAppExit(FlurryAdNative flurryAdNative) {

				}

				@Override
				public void onClicked(FlurryAdNative flurryAdNative) {
					if(AdManager.sDebugMode)
						AdLog.w(TAG,"onClicked ---> flurryAdNative: "+flurryAdNative);
					flurryNativeAds.onClick(mContext);
				}

				@Override
				public void onImpressionLogged(FlurryAdNative flurryAdNative) {
					if(AdManager.sDebugMode)
						AdLog.w(TAG,"onImpressionLogged ---> flurryAdNative: "+flurryAdNative);
				}

				@Override
				public void onExpanded(FlurryAdNative flurryAdNative) {

				}

				@Override
				public void onCollapsed(FlurryAdNative flurryAdNative) {

				}

				@Override
				public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int errorCode) {

				}
			});
		} else {
			nativeAds = null;
		}
		return nativeAds;
	}

	private FlurryAdNativeListener getFlurryLoadListener() {
		return new FlurryAdNativeListener() {
			@Override
			public void onFetched(FlurryAdNative flurryAdNative) {
				// If Flurry delivers a null ad, null is passed on to onLoadSucceed.
				onLoadSucceed(generateFlurryNativeAds(flurryAdNative));
			}

			@Override
			public void onShowFullscreen(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onAppExit(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onClicked(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onImpressionLogged(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onExpanded(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onCollapsed(FlurryAdNative flurryAdNative) {

			}

			@Override
			public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int errorCode) {
				HashMap<String, Object> row_data = new HashMap< String, Object >();
	    		row_data.put("ad_space", mSourceInfo.adSpace);
	            row_data.put("config_id", mConfigId);
	    		row_data.put("loader_id", getLoaderType().getName());
	            row_data.put("placement", getPlacementId());
	            // The numeric code, not the error type, is both recorded and passed to
	            // onLoadFailed.
	            row_data.put("error_code", errorCode);
	            // The error is recorded with its ad space, loader and placement. Failure is then
	            // reported, and the session started in loadFlurryAds is ended.
	            AdManager.sDataCollect.recordData("FLURRY_ERROR_CODE_HADES", row_data);
				onLoadFailed(errorCode);
				FlurryAgent.onEndSession(mContext);
			}
		};
	}

	@Override
	public NativeAdsLoaderType getLoaderType() {
		return NativeAdsLoaderType.flurry_native;
	}

	@Override
	protected int getSSPId() {
		return 3;
	}

	@Override
	public String getPlacementId() {
		return mAdSpace;
	}

    /**
     * If the power service query throws, the screen is treated as on, so loading is not blocked.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager)AdManager.sContext.getSystemService(Context.POWER_SERVICE);
        boolean result = true;
        try{
            result = powerManager.isScreenOn();
        } catch (Exception e) {

        }
        return result;
    }

    private boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager)AdManager.sContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Before Jelly Bean the keyguard counts as secure, but isKeyguardLocked returns false
        // there, so on those versions the combined lock check never blocks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyguardManager.isKeyguardSecure();
        } else {
            return true;
        }
    }

    private boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager)AdManager.sContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyguardManager.isKeyguardLocked();
        } else {
            return false;
        }
    }

	@Override
	public String notMetCondition() {
        // Screen off is checked first, so a locked screen that is also off reports screen_off.
        // Only a locked secure keyguard gives keyguard_locked, and otherwise the base conditions
        // apply.
        if (!isScreenOn()) {
            return "screen_off";
        } else if (isKeyguardSecure() && isKeyguardLocked()) {
            return "keyguard_locked";
        } else {
            return super.notMetCondition();
        }
	}
}
