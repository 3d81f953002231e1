/*
 * Adapts a fetched Flurry native ad to NativeAds by reading title, description, icon and banner
 * from named Flurry assets, each null when its asset is missing. wrapAdView nests the caller's
 * view in a FlurryWrapView that Flurry tracks. Destruction is put off while a full-screen view is
 * open: destroy only sets mNeedDestroy while mIsShowing is true, and onCloseFullScreen then
 * finishes the release. The loader's listener calls onShowFullScreen, onCloseFullScreen and
 * onClick.
 */
package com.eldedor.android.mediation.core.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.eldedor.android.mediation.core.FlurryWrapView;
import com.eldedor.android.mediation.core.IAdTemplate;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.utility.AdLog;

public class FlurryNativeAds extends NativeAds {
	private FlurryAdNative mAds;
	private Context mContext;
	/**
	 * True from a click or full-screen open until the matching close; while it is set, destroy
	 * postpones releasing the Flurry ad.
	 */
	private boolean mIsShowing =false;
	/**
	 * Set by destroy when it runs during a full-screen view; onCloseFullScreen checks it to finish
	 * the release.
	 */
	private boolean mNeedDestroy =false;

	public static String FLURRY_AD_HEADLINE = "headline";
	public static String FLURRY_AD_SUMMARY = "summary";
	public static String FLURRY_AD_SECHQIMAGE = "secHqImage";
	public static String FLURRY_AD_SECIMAGE = "secImage";
	/**
	 * Not a Flurry asset key; getActionTitle returns it directly as the button text.
	 */
	public static String FLURRY_AD_CALLTOACTION = "Learn More";

	public FlurryNativeAds(Context context, FlurryAdNative ads, AdsSourceInfo info, long expireTime, int configId) {
		super(info, expireTime, configId);
		mAds = ads;
		mContext = context;
	}

	@Override
	protected int getSSPId() {
		return 3;
	}

	@Override
	public int getAdsType() {
		return 5;
	}

	@Override
	public String getTitle() {
		FlurryAgent.onStartSession(AdManager.sContext);
		return (mAds.getAsset(FLURRY_AD_HEADLINE) != null) ?
                mAds.getAsset(FLURRY_AD_HEADLINE).getValue() : null;
	}

	@Override
	public String getDescription() {
		return (mAds.getAsset(FLURRY_AD_SUMMARY) != null) ?
                mAds.getAsset(FLURRY_AD_SUMMARY).getValue() : null;
	}

	@Override
	protected String getIconUrl() {
		FlurryAdNativeAsset asset = mAds.getAsset(FLURRY_AD_SECIMAGE);
		return (asset != null) ? asset.getValue() : null;
	}

	@Override
	protected String getBannerUrl() {
		FlurryAdNativeAsset asset = mAds.getAsset(FLURRY_AD_SECHQIMAGE);
		return (asset != null) ? asset.getValue() : null;
	}

	@Override
	public String getActionTitle() {
        return FLURRY_AD_CALLTOACTION;
	}

	@Override
	public View wrapAdView(Context context, View actionView, final IAdTemplate template) {
		FlurryAgent.onStartSession(mContext);
		// Detaches any earlier tracking view, so wrapping the same ad again moves tracking to the
		// new wrapper.
		mAds.removeTrackingView();
		final FlurryWrapView flurryWrapView = new FlurryWrapView(context);
		flurryWrapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		flurryWrapView.setDisableSystemWindowFocus(true);
		flurryWrapView.addView(actionView);
		mAds.setTrackingView(flurryWrapView);
		return super.wrapAdView(context, flurryWrapView, template);
	}

	public FlurryAdNative getFlurryAds(){
        return mAds;
    }

	public void onShowFullScreen() {
		if (AdManager.sDebugMode)
			AdLog.w(sourceInfo, "flurry show full screen");
		mIsShowing =true;
	}

	public void onCloseFullScreen() {
		if (AdManager.sDebugMode)
			AdLog.w(sourceInfo,"flurry close full screen");
		mIsShowing = false;
		if(mNeedDestroy) {
			mAds.removeTrackingView();
			mAds.destroy();
		}
	}

	@Override
	public void onClick(Context context) {
		// A click counts as a full-screen open, so a destroy after it waits until
		// onCloseFullScreen.
		mIsShowing =true;
		super.onClick(context);
	}

	@Override
	public void destroy() {
		super.destroy();
		FlurryAgent.onEndSession(mContext);
		if (mIsShowing) {
			mNeedDestroy = true;
		} else {
			mAds.removeTrackingView();
			mAds.destroy();
		}
	}
}
