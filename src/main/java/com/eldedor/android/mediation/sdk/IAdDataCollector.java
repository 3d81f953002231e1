package com.eldedor.android.mediation.sdk;

import java.util.HashMap;

/**
 * The host's analytics sink, handed to AdManager.initialize: the SDK's usage events end here.
 */
public interface IAdDataCollector {
    void recordData(String event, HashMap<String, Object> params);
}
