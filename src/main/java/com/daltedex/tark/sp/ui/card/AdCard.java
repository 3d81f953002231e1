/*
 * Wraps an ad view that holds native ads. showAd binds ads only when the SDK allows them, and each
 * successful bind or refresh posts a delayed re-layout on the shared container. The card counts as
 * ready exactly while the ad view holds ads, and pausing cancels the pending re-layout and
 * releases the view. It has no card wrapper, so slot updates pass it by.
 */
package com.daltedex.tark.sp.ui.card;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltedex.tark.sp.AdTouchHandler;
import com.daltedex.tark.sp.SpSdk;
import com.daltedex.tark.sp.config.AdConfig;
import com.daltedex.tark.sp.ui.LSAdView;
import com.eldedor.android.mediation.core.NativeAds;

/**
 * Card that shows a native ad in an {@link LSAdView}.
 */
public class AdCard extends BaseCard {
    private static final String className = AdCard.class.getSimpleName();

    private LSAdView adView;
    private AdTouchHandler clickHandler;

    /**
     * Makes the ad view measure and draw again.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adView.requestLayout();
            adView.invalidate();
        }
    };

    public AdCard(Context context, ViewGroup container) {
        super(context, container);

        // Create the ad view.
        adView = new LSAdView(context);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        clickHandler = new AdTouchHandler(context);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public int getCardHeight() {
        return adView.getAdViewHeight();
    }

    @Override
    public void refresh() {
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Re-layout the ad view after 500 ms.
        container.removeCallbacks(refreshTask);
        // Because the pending task is removed first, calls within 500 ms collapse into one
        // re-layout.
        container.postDelayed(refreshTask, 500);
    }

    @Override
    public boolean isReady() {
        return getNativeAds() != null;
    }

    @Override
    public void onPause() {
        super.onPause();

        container.removeCallbacks(refreshTask);
        adView.release();
    }

    /**
     * Show an ad
     * @return If the ad has been shown.
     */
    public boolean showAd(NativeAds ads) {
        if (SpSdk.isAdEnabled() && !AdConfig.getInstance().isAdBlocked()) {
            LSAdView.ViewState state = adView.bindNativeAds(ads);
            if (state.adBound) {
                scheduleRefresh();
            }
            // Gives false when the ad view did not bind the ads; no re-layout is scheduled then.
            return state.adBound;
        }
        return false;
    }

    public void dispatchTouch(MotionEvent event, View rootView) {
        // Touches go to the handler together with the ads currently in the view.
        clickHandler.handleTouch(adView.getNativeAds(), adView, rootView, event);
    }

    public NativeAds getNativeAds() {
        return adView.getNativeAds();
    }

    public LSAdView.ViewState getAdViewState() {
        return adView.getAdViewState();
    }
}
