/*
 * Extends CardLifecycle with per-card text and drawables, image loading into ImageViews, and
 * callbacks for click, exposure, dismissal and attachment.
 */
package com.daltedex.tark.sp.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ClickableCard extends CardLifecycle {

    String getTag();

    String getDescription(Context context);

    boolean isLarge();

    String getButtonText(Context context);

    Drawable getBackground(Context context);

    String getSubtitle(Context context);

    /**
     * The boolean result and the meaning of the passed Intent are left to each implementer.
     */
    boolean onClick(Context context, Intent intent);

    void loadImage(ImageView view);

    void loadIconImage(ImageView view);

    Drawable getIcon(Context context);

    void onExpose(Context context);

    void onDismiss();

    void onAttached(Context context);
}
