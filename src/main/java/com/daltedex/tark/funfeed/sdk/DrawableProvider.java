package com.daltedex.tark.funfeed.sdk;

import android.graphics.drawable.Drawable;

/**
 * Host-supplied icons for the reader's toolbar: getLoadingDrawable gives its back icon and
 * getErrorDrawable its share icon.
 */
public interface DrawableProvider {
    public Drawable getLoadingDrawable();

    public Drawable getErrorDrawable();
}
