/*
 * Shows a native interstitial ad full screen, looked up through AdManager by the timestamp the
 * launching intent carries. The activity finishes at once if no NativeInterstitialAds comes back;
 * otherwise it picks a theme and the AdView's size from the native ad's kind and binds the ad with
 * the full_screen_4 template. Clicking the ad or the close view finishes the activity, and
 * onDestroy then reports the close and destroys the ad.
 */
package com.eldedor.android.mediation.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.eldedor.android.mediation.R;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.BannerNativeAds;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.NativeInterstitialAds;

public class NativeInterstitialActivity extends Activity{

    /**
     * Intent key for a long timestamp; when it is absent, 0 is passed to withDrawAd.
     */
    public static final String EXTRA_AD_TIMESTAMP = "EXTRA_AD_TIMESTAMP";
    /**
     * Intent key for a boolean; when true the window is flagged to show over the lock screen.
     */
    public static final String EXTRA_TOP_ON_LS="TOP_ON_LS";
    /**
     * Stays null when onCreate finishes early, which is why the click listener and onDestroy check
     * it.
     */
    private NativeInterstitialAds mAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long timestamp = getIntent().getLongExtra(EXTRA_AD_TIMESTAMP, 0);

        if (getIntent().getBooleanExtra(EXTRA_TOP_ON_LS, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        Ads ads = AdManager.getInstance().withDrawAd(timestamp);
        if (ads == null || !(ads instanceof NativeInterstitialAds)) {
            finish();
            return;
        }

        mAd = (NativeInterstitialAds)ads;

        final NativeAds nativeAds = mAd.getNativeAd();
        // A click is reported with the application context, then finish leads to onDestroy, which
        // reports the close and destroys the ad.
        nativeAds.setOnAdsClickListener(new Ads.OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                if (mAd != null) {
                    mAd.onClick(getApplicationContext());
                }
                finish();
            }
        });

        // The theme is set before setContentView so the layout inflates with it: banner-style
        // native ads get NativeInterstitialAd, any other native ad FullScreen4.
        if (nativeAds instanceof BannerNativeAds) {
            setTheme(R.style.NativeInterstitialAd);
        } else {
            setTheme(R.style.FullScreen4);
        }

        setContentView(R.layout.activity_native_interstitial);
        AdView adView = findViewById(R.id.ad);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        // Width wraps content only when getAdsType returns 25; every other type fills the parent.
        if (mAd.getAdsType() == 25) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (nativeAds instanceof BannerNativeAds) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The params are set back on the view so the changed width and height take effect.
        adView.setLayoutParams(params);
        adView.setAd(nativeAds, AdTemplate.full_screen_4);

        View brandingView = adView.findViewById(R.id.brand);
        // INVISIBLE hides the branding view but keeps its space in the layout.
        if (brandingView != null) {
            brandingView.setVisibility(View.INVISIBLE);
        }

        View closeView = findViewById(R.id.close);
        // Without a close view in the layout, the ad has no close button and only a click, or
        // leaving the activity, ends it.
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onDestroy reports the close.
                    finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAd is null when onCreate finished early, so there is nothing to close or destroy.
        if (mAd != null) {
            mAd.onClose();
            mAd.destroy();
        }
    }
}
