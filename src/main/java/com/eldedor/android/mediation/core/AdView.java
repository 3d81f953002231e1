/*
 * Fills a FrameLayout with one native ad. A banner ad's own view is moved in as is. Any other ad
 * is inflated into the template's layout: its texts, icon and large image are filled, an optional
 * fading shimmer is started on the call to action, and the ad wraps the result before it is added.
 * Either way the ad is then told it was shown. setShimmerParam must be called before setAd for the
 * shimmer to run.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedor.android.mediation.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Renders one native ad in a template: title, description, icon, image and call to action, with
 * an optional shimmer on the call to action.
 */
public class AdView extends FrameLayout {

    public static class ShimmerParam {
        public long mShimmerDuration = 1000;
        public int mShimmerRepeatCount = Animation.INFINITE;
    }

    private ShimmerParam mShimmerParam;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShimmerParam(ShimmerParam param) {
        mShimmerParam = param;
    }

    /**
     * A null ad clears the view. A banner in a native slot shows the banner's own view.
     */
    public void setAd(NativeAds ad, AdTemplate template) {
        // Old content is removed first, so a null ad leaves the view empty and reports no show.
        removeAllViews();
        if (ad == null) {
            return;
        }
        if (ad instanceof BannerNativeAds) {
            View banner = ((BannerNativeAds) ad).getBannerView();
            // A view can have only one parent, so the banner is detached from any earlier
            // container before it is added here.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            addView(banner);
        } else {
            View root = LayoutInflater.from(getContext()).inflate(template.getLayoutId(), this, false);
            setText(root, R.id.ad_title, ad.getTitle());
            setText(root, R.id.ad_description, ad.getDescription());
            setText(root, R.id.ad_cta, ad.getActionTitle());
            loadImage(ad.getIconUrl(), root.findViewById(R.id.ad_icon));
            AdMediaView media = root.findViewById(R.id.card_image);
            if (media != null) {
                media.setNativeAd(ad);
            }
            View shimmer = root.findViewById(R.id.cta_shimmer);
            if (shimmer != null && mShimmerParam != null) {
                // Fades alpha from 1 to 0.5 and back; with the default parameters each half lasts
                // 1000 ms and it repeats forever.
                Animation animation = new AlphaAnimation(1f, 0.5f);
                animation.setDuration(mShimmerParam.mShimmerDuration);
                animation.setRepeatCount(mShimmerParam.mShimmerRepeatCount);
                animation.setRepeatMode(Animation.REVERSE);
                shimmer.startAnimation(animation);
            }
            addView(ad.wrapAdView(getContext(), root, template));
        }
        ad.onShown(getContext());
    }

    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        // Empty or missing text leaves the layout's own text in place.
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    static void loadImage(String url, ImageView view) {
        // Images load only once the universal image loader is initialized; otherwise the view
        // keeps what it had.
        if (view != null && !TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, view);
        }
    }
}
