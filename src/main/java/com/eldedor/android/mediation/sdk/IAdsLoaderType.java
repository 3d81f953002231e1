package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.loader.AdsLoader;

/**
 * A network's loader kind for one ad format; the ad config names it by getName().
 */
public interface IAdsLoaderType {
    String getName();

    /**
     * By default a kind can work, supports multiple floors and needs a placement id.
     */
    default boolean canWork() {
        return true;
    }

    default boolean supportMultiFloor() {
        return true;
    }

    default boolean needPlacement() {
        return true;
    }

    /**
     * Returns null for a kind that has no loader in this SDK.
     */
    default AdsLoader create(AdsSourceInfo info, String placement, int configId) {
        return null;
    }
}
