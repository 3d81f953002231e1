package com.eldedor.android.mediation.sdk;

/**
 * Size of a banner ad, in dp.
 */
public class BannerSize {
    public final int width;
    public final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
