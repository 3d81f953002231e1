package com.eldedor.android.mediation.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.eldedor.android.mediation.sdk.AdClickController;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSource;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A native ad: texts and images that AdView lays out in a template. A tap on a registered view
 * is the ad's click.
 */
public abstract class NativeAds extends Ads {

    public NativeAds(AdsSourceInfo info, long expireTime, int configId) {
        super(info, expireTime, configId);
    }

    public abstract String getTitle();

    public abstract String getDescription();

    protected abstract String getIconUrl();

    protected abstract String getBannerUrl();

    public abstract String getActionTitle();

    /**
     * Wraps the template's view for the network's tracking and makes it take the ad's click.
     * Networks that track their own views override it and call this last.
     */
    public View wrapAdView(Context context, View actionView, IAdTemplate template) {
        for (View view : getClickableViews(actionView)) {
            registerClickView(context, view);
        }
        return actionView;
    }

    /**
     * The views that take the ad's click: the whole view, or, once TestAdConfig's multi-click
     * regions are on or AdManager.setClickableView turned a part off for the source or the
     * network, the template's parts that are regions and still clickable.
     */
    protected List<View> getClickableViews(View actionView) {
        AdsSource source = sourceInfo != null ? AdManager.getInstance().findAdsSource(sourceInfo.adSpace) : null;
        AdClickController controller = source != null ? source.getAdClickController() : null;
        List<AdViewElement> regions = TestAdConfig.sSupportMultiClickRegion ? TestAdConfig.sClickElements : Arrays.asList(AdViewElement.values());
        List<View> views = new ArrayList<>();
        boolean all = !TestAdConfig.sSupportMultiClickRegion;
        for (AdViewElement element : AdViewElement.values()) {
            View view = actionView.findViewById(element.viewId);
            if (view != null && regions.contains(element) && (controller == null || controller.isClickable(loaderType, element))) {
                views.add(view);
            } else if (view != null) {
                all = false;
            }
        }
        return all ? Arrays.asList(actionView) : views;
    }

    /**
     * With TestAdConfig.enableImagePreload on for the ad space, loads the icon and the banner
     * into the image cache before the ad is shown.
     */
    public void preloadImages() {
        if (sourceInfo != null && TestAdConfig.preloadImage(sourceInfo.adSpace) && ImageLoader.getInstance().isInited()) {
            for (String url : new String[]{getIconUrl(), getBannerUrl()}) {
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().loadImage(url, null);
                }
            }
        }
    }

    public void registerClickView(final Context context, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAds.this.onClick(context);
            }
        });
    }
}
