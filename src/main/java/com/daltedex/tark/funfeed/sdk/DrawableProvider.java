package com.daltedex.tark.funfeed.sdk;

import android.graphics.drawable.Drawable;

/**
 * Host-supplied drawables for image placeholders during loading and after errors.
 */
public interface DrawableProvider {
    public Drawable getLoadingDrawable();

    public Drawable getErrorDrawable();
}
