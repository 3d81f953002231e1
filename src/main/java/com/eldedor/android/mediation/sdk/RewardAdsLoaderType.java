package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.loader.AdsLoader;

/**
 * Reward loader kinds. No reward loader is in this SDK, so none is created and a source skips them.
 */
public enum RewardAdsLoaderType implements IAdsLoaderType {
    applovin_reward, vungle_reward;

    public String getName() {
        return name();
    }

    public boolean canWork() {
        return true;
    }

    public boolean supportMultiFloor() {
        return true;
    }

    public boolean needPlacement() {
        return true;
    }

    public AdsLoader create(AdsSourceInfo info, String posId, int priority) {
        return null;
    }
}
