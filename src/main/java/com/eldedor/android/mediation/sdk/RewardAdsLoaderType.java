package com.eldedor.android.mediation.sdk;

/**
 * Reward loader kinds. No reward loader is in this SDK, so none is created and a source skips them.
 */
public enum RewardAdsLoaderType implements IAdsLoaderType {
    applovin_reward, vungle_reward;

    public String getName() {
        return name();
    }
}
