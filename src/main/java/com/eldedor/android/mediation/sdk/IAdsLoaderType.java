package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.loader.AdsLoader;

/**
 * A network's loader kind for one ad format; the ad config names it by getName().
 */
public interface IAdsLoaderType {
    String getName();

    boolean canWork();

    boolean supportMultiFloor();

    boolean needPlacement();

    /**
     * Returns null for a kind that has no loader in this SDK. priority is the config id.
     */
    AdsLoader create(AdsSourceInfo info, String posId, int priority);
}
