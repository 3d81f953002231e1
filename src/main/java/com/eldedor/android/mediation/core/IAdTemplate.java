package com.eldedor.android.mediation.core;

/**
 * A layout that AdView fills with a native ad's texts and images.
 */
public interface IAdTemplate {
    int getLayoutId();

    float getMediaWidthHeightRatio();
}
