package com.daltedex.tark.funfeed.sdk;

import android.graphics.drawable.Drawable;

/**
 * Host-supplied icons for the reader's toolbar: its back icon and its share icon.
 */
public interface DrawableProvider {
    public Drawable getBackDrawable();

    public Drawable getShareDrawable();
}
