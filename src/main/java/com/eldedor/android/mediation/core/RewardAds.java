/*
 * Base for rewarded video ads; it adds nothing to Ads beyond passing source, expiry and config id
 * up.
 */
package com.eldedor.android.mediation.core;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/**
 * A rewarded video ad.
 */
public abstract class RewardAds extends Ads {

    public RewardAds(AdsSourceInfo info, long expireTime, int configId) {
        super(info, expireTime, configId);
    }
}
