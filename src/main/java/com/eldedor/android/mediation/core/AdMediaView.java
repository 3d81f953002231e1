package com.eldedor.android.mediation.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;


/**
 * Shows a native ad's large image. The image is loaded through the app's image loader when it
 * is set up; otherwise the view keeps its placeholder.
 */
public class AdMediaView extends ImageView {

    public AdMediaView(Context context) {
        super(context);
    }

    public AdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAds ad) {
        if (ad != null) {
            AdView.loadImage(ad.getBannerUrl(), this);
        }
    }
}
