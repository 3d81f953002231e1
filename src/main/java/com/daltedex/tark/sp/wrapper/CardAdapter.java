/*
 * Base for cards that implement only part of ClickableCard: every method has an empty, null or
 * false default, and five interface methods are final and forward to simpler hooks, so subclasses
 * override getName, getButtonBackground, bindImage and onShown instead of those five.
 */
package com.daltedex.tark.sp.wrapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.daltedex.tark.sp.api.ClickableCard;

/**
 * A ClickableCard with nothing to show; cards override what they have. getTag is getName,
 * getBackground is getButtonBackground, loadImage and loadIconImage are bindImage, and
 * onAttached is onShown.
 */
public abstract class CardAdapter implements ClickableCard {

    public String getName() {
        return null;
    }

    public Drawable getButtonBackground(Context context) {
        return null;
    }

    /**
     * Serves both loadImage and loadIconImage, so a subclass cannot bind different images to the
     * two.
     */
    public void bindImage(ImageView view) {
    }

    public void onShown(Context context) {
    }

    /**
     * Final, so a subclass that overrides getTag fails to compile; it overrides getName instead.
     */
    @Override
    public final String getTag() {
        return getName();
    }

    @Override
    public final Drawable getBackground(Context context) {
        return getButtonBackground(context);
    }

    @Override
    public final void loadImage(ImageView view) {
        bindImage(view);
    }

    @Override
    public final void loadIconImage(ImageView view) {
        bindImage(view);
    }

    @Override
    public final void onAttached(Context context) {
        onShown(context);
    }

    @Override
    public String getDescription(Context context) {
        return null;
    }

    @Override
    public boolean isLarge() {
        return false;
    }

    @Override
    public String getButtonText(Context context) {
        return null;
    }

    @Override
    public String getSubtitle(Context context) {
        return null;
    }

    @Override
    public boolean onClick(Context context, Intent intent) {
        // By default a click does nothing and returns false, which CardWrapper passes straight
        // back from its own onClick.
        return false;
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }

    @Override
    public void onExpose(Context context) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onIntent(Intent intent) {
    }

    @Override
    public void onShow() {
    }
}
