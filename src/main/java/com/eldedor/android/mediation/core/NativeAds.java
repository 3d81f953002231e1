package com.eldedor.android.mediation.core;

import android.content.Context;
import android.view.View;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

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
        registerClickView(context, actionView);
        return actionView;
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
