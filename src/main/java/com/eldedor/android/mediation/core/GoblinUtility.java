package com.eldedor.android.mediation.core;

import java.util.HashMap;

import com.eldedor.android.mediation.sdk.AdManager;

/**
 * Handed to the goblin (DaVinci) SDK at its init: its usage events reach the mediation's data
 * collector.
 */
public class GoblinUtility {

    public void recordData(String event, HashMap<String, Object> params) {
        if (AdManager.sDataCollect != null) {
            AdManager.sDataCollect.recordData(event, params);
        }
    }
}
