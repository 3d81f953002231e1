/*
 * ImageView that shows a light grey placeholder background and fetches its picture through
 * Universal Image Loader's shared instance. The XML constructor saves the background declared in
 * layout before painting the placeholder, so setIsLoading(false, true) can put it back. loadImage
 * marks the view as loading and hands the url to the loader.
 */
package com.daltedex.tark.funfeed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FeedImageView extends ImageView {

    /**
     * Placeholder colour painted behind the image while it loads.
     */
    public static final int BACKGROUND_COLOR = Color.parseColor("#f3f3f3");
    private Drawable originalBackground;
    private boolean isLoading = true;

    public FeedImageView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Saved before the placeholder replaces it; the one-argument constructor leaves this null,
        // so restoring there clears the background.
        originalBackground = getBackground();
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        // This constructor paints no placeholder and saves no background.
        super(context, attrs, defStyle);
    }

    public void setIsLoading(boolean loading) {
        setIsLoading(loading, false);
    }

    /**
     * With setBackground false only the flag changes; with true the view also swaps between the
     * saved background and the placeholder.
     */
    public void setIsLoading(boolean loading, boolean setBackground) {
        if(setBackground) {
            if(!loading) {
                setBackgroundDrawable(originalBackground);
            } else {
                setBackgroundColor(BACKGROUND_COLOR);
            }
        }
        isLoading = loading;
    }

    public void loadImage(String url){
        loadImage(url, null);
    }

    public void loadImage(String url, DisplayImageOptions options) {
        // Sets the flag without touching the background; it changes back only when a caller calls
        // setIsLoading.
        setIsLoading(true);
        // Null options use the loader's configured defaults. The loader must already be inited,
        // which FunFeedManager.init does.
        ImageLoader.getInstance().displayImage(url, this, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }
}
