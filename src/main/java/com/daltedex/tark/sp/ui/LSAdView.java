/*
 * Hosts one mediation ad in an inflated layout and tracks whether it bound. bindNativeAds destroys
 * any previous ad through release, then configures the AdView's shimmer and background by ad type.
 * It records the outcome in a shared ViewState that callers read back. getAdViewHeight estimates
 * the space the ad needs, before or after layout.
 */
package com.daltedex.tark.sp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.daltedex.tark.sp.R;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.BannerNativeAds;
import com.eldedor.android.mediation.core.NativeAds;

public class LSAdView extends LinearLayout{

    private static final String TAG = LSAdView.class.getSimpleName();
    private AdView adView;
    private NativeAds nativeAds;
    private Context context;
    /**
     * One instance is reused and returned by every bind, so a caller holding it sees later
     * changes.
     */
    private ViewState adViewState = new ViewState();
    /**
     * Shimmer runs 2000 ms and repeats twice; it is applied to the AdView on each bind.
     */
    private AdView.ShimmerParam shimmerParam = new AdView.ShimmerParam();

    public LSAdView(Context context) {
        super(context);
        init(context);
    }

    public LSAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LSAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        this.setGravity(Gravity.TOP);
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.layout_ls_adview_with_large_icon, this);
        adView = findViewById(R.id.ad_view);

        shimmerParam.mShimmerDuration = 2000L;
        shimmerParam.mShimmerRepeatCount = 2;

        adViewState.shimmerEnabled = true;
    }

    public ViewState bindNativeAds(NativeAds nativeAds) {

        // Cleared first, so a null ad returns with adBound and shimmerEnabled both false.
        adViewState.reset();

        if (nativeAds == null) {
            return adViewState;
        }

        // Destroys the previously held ad and clears the AdView before the new ad is stored.
        release();

        this.nativeAds = nativeAds;
        adView = findViewById(R.id.ad_view);
        adView.setShimmerParam(shimmerParam);
        View cta = adView.findViewById(com.eldedor.android.mediation.R.id.cta_shimmer);
        if (cta != null) {
            cta.setAlpha(0.7f);
        }

        adViewState.shimmerEnabled = true;

        try {
            adView.setAd(nativeAds, AdTemplate.full_v7_with_large_icon);
            View adContent = null;
            // Only a lone child is treated as the ad content for background colouring.
            if (adView.getChildCount() == 1) {
                adContent = adView.getChildAt(0);
            }
            if (nativeAds instanceof BannerNativeAds) {
                if (adContent != null) {
                    adContent.setBackgroundColor(Color.TRANSPARENT);
                }
                // Banner ads turn shimmer off, so isReady is true only for a bound non-banner ad.
                adViewState.shimmerEnabled = false;

            }else {
                if (adContent != null) {
                    adContent.setBackgroundColor(Color.WHITE);
                }
            }

            // Reached only if setAd did not throw; on an exception the state stays unbound.
            adViewState.adBound = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return adViewState;
    }

    public NativeAds getNativeAds() {
        return nativeAds;
    }

    public ViewState getAdViewState() {
        return adViewState;
    }

    /**
     * A second call finds nativeAds null and only clears the AdView again; ViewState is not
     * touched.
     */
    public void release() {
        if (nativeAds != null) {
            nativeAds.destroy();
            nativeAds = null;
        }

        if (adView != null) {
            adView.setAd(null, null);
        }
    }

    /**
     * The media width is screen width minus two horizontal margins, divided by the template's
     * width-to-height ratio, plus 108 dp for the text area.
     */
    private float getNativeAdHeight() {
        float dp = 108;
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int deviceWidth = displayMetrics.widthPixels;
        final float media = deviceWidth - getResources().getDimensionPixelSize(R.dimen
                .ls_adview_horizontal_margin) * 2;
        final float height = media / AdTemplate.full_v7_with_large_icon.getMediaWidthHeightRatio();
        final float contentHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return height + contentHeight;
    }

    private float getBannerAdHeight() {
        float dp = 250;
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return height;
    }

    /**
     * Estimates by ad type, or takes the larger of both estimates when no ad is held. The actual
     * height, measured unbounded if not yet laid out, is used only when it is larger; for example,
     * an estimate of 500 px with 420 measured gives 500.
     */
    public int getAdViewHeight() {
        float height;
        if (nativeAds != null) {
            if (nativeAds instanceof BannerNativeAds) {
                height = getBannerAdHeight();
            }else {
                height = getNativeAdHeight();
            }
        }else {
            height = Math.max(getNativeAdHeight(), getBannerAdHeight());
        }
        int realHeight = adView.getHeight();
        if (realHeight == 0) {
            adView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            realHeight = adView.getMeasuredHeight();
        }
        if (realHeight == 0 || realHeight < height) {
            realHeight = (int) height;
        }
        return realHeight;
    }

    public static class ViewState {

        public boolean adBound = false;

        public boolean shimmerEnabled = false;

        public void reset() {
            adBound = false;
            shimmerEnabled = false;
        }

        /**
         * True only when the ad bound and shimmer is still enabled.
         */
        public boolean isReady() {
            return adBound && shimmerEnabled;
        }
    }

}
