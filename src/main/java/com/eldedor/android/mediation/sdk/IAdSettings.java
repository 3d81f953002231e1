/*
 * Defines the per-ad-space store the SDK reads and writes between runs: the ad config, the
 * function config with its update time, last request time and request count, the time of the last
 * traffic-controlled request, and the auto-cache record. Every value is keyed by the ad space id,
 * so each space keeps its own copy.
 */
package com.eldedor.android.mediation.sdk;

/**
 * Per-ad-space values the SDK keeps between runs.
 */
public interface IAdSettings {
    void setAdConfig(int adSpaceId, String config);

    String getAdConfig(int adSpaceId);

    void setLastTrafficControlledAdRequestTime(int adSpaceId, long time);

    long getLastTrafficControlledAdRequestTime(int adSpaceId);

    void setFunctionConfig(int adSpaceId, String config);

    String getFunctionConfig(int adSpaceId);

    void setFunctionConfigUpdateTime(int adSpaceId, long time);

    long getFunctionConfigUpdateTime(int adSpaceId);

    void setFunctionConfigLastRequestTime(int adSpaceId, long time);

    long getFunctionConfigLastRequestTime(int adSpaceId);

    void setFunctionConfigRequestTimes(int adSpaceId, int times);

    int getFunctionConfigRequestTimes(int adSpaceId);

    /**
     * The auto-cache record travels as JSON text, so callers serialize and parse it themselves.
     */
    void setAutoCacheRecord(int adSpaceId, String jsonStr);

    String getAutoCacheRecord(int adSpaceId);
}
