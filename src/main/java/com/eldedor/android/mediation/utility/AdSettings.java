/*
 * Implements IAdSettings by storing values for each ad space in a MultiProcessSharedPreference,
 * with one key per setting and ad space. Most keys are built by getKey as tag, underscore, id.
 * Function config and auto-cache record instead append the id straight to a prefix that already
 * ends in an underscore. String getters return null and number getters return 0 when nothing is
 * stored.
 */
package com.eldedor.android.mediation.utility;

import android.content.Context;

import com.eldedor.android.mediation.sdk.IAdSettings;

public class AdSettings implements IAdSettings {
    private static final String ADVERTISE_CONFIG_V4 = "ADVERTISE_CONFIG_V4";
    private static final String TRAFFIC_CONTROLLED_AD_LAST_REQUEST_TIME = "TRAFFIC_CONTROLLED_AD_LAST_REQUEST_TIME";
    private static final String FUNCTION_CONFIG = "FUNCTION_CONFIG_";
    private static final String FUNCTION_CONFIG_UPDATE_TIME = "FUNCTION_CONFIG_UPDATE_TIME";
    private static final String FUNCTION_CONFIG_LAST_REQUEST_TIME = "FUNCTION_CONFIG_LAST_REQUEST_TIME";
    private static final String FUNCTION_CONFIG_REQUEST_TIMES = "FUNCTION_CONFIG_REQUEST_TIMES";
    private static final String AUTO_CACHE_RECORD = "AUTO_CACHE_RECORD_";

    private MultiProcessSharedPreference mSharedPreference;

    public AdSettings(Context context) {
        mSharedPreference = new MultiProcessSharedPreference(context);
    }

    @Override
    public void setAdConfig(int adSpaceId, String config) {
        mSharedPreference.putString(getKey(ADVERTISE_CONFIG_V4, adSpaceId), config);
    }

    @Override
    public String getAdConfig(int adSpaceId) {
        return mSharedPreference.getString(getKey(ADVERTISE_CONFIG_V4, adSpaceId), null);
    }

    @Override
    public void setLastTrafficControlledAdRequestTime(int adSpaceId, long time) {
        mSharedPreference.putLong(getKey(TRAFFIC_CONTROLLED_AD_LAST_REQUEST_TIME, adSpaceId), time);
    }

    @Override
    public long getLastTrafficControlledAdRequestTime(int adSpaceId) {
        return mSharedPreference.getLong(getKey(TRAFFIC_CONTROLLED_AD_LAST_REQUEST_TIME, adSpaceId), 0);
    }

    @Override
    public void setFunctionConfig(int adSpaceId, String config) {
        // The key for ad space 7 is "FUNCTION_CONFIG_7"; the raw server response stored here is
        // parsed again by FunctionConfigUpdater on a cache miss.
        mSharedPreference.putString(FUNCTION_CONFIG+adSpaceId, config);
    }

    @Override
    public String getFunctionConfig(int adSpaceId) {
        return mSharedPreference.getString(FUNCTION_CONFIG+adSpaceId, null);
    }

    @Override
    public void setFunctionConfigUpdateTime(int adSpaceId, long time) {
        mSharedPreference.putLong(getKey(FUNCTION_CONFIG_UPDATE_TIME, adSpaceId), time);
    }

    @Override
    public long getFunctionConfigUpdateTime(int adSpaceId) {
        // Returning 0 when unset makes FunctionConfigUpdater see the interval as long passed, so
        // its first call sends a request.
        return mSharedPreference.getLong(getKey(FUNCTION_CONFIG_UPDATE_TIME, adSpaceId), 0);
    }

    @Override
    public void setFunctionConfigLastRequestTime(int adSpaceId, long time) {
        mSharedPreference.putLong(getKey(FUNCTION_CONFIG_LAST_REQUEST_TIME, adSpaceId), time);
    }

    @Override
    public long getFunctionConfigLastRequestTime(int adSpaceId) {
        return mSharedPreference.getLong(getKey(FUNCTION_CONFIG_LAST_REQUEST_TIME, adSpaceId), 0);
    }

    @Override
    public void setFunctionConfigRequestTimes(int adSpaceId, int times) {
        mSharedPreference.putInt(getKey(FUNCTION_CONFIG_REQUEST_TIMES, adSpaceId), times);
    }

    @Override
    public int getFunctionConfigRequestTimes(int adSpaceId) {
        // Failure count for the back-off, 0 when unset.
        return mSharedPreference.getInt(getKey(FUNCTION_CONFIG_REQUEST_TIMES, adSpaceId), 0);
    }

    @Override
    public void setAutoCacheRecord(int adSpaceId, String jsonStr) {
        mSharedPreference.putString(AUTO_CACHE_RECORD+adSpaceId, jsonStr);
    }

    @Override
    public String getAutoCacheRecord(int adSpaceId) {
        return mSharedPreference.getString(AUTO_CACHE_RECORD+adSpaceId, null);
    }

    /**
     * Joins the tag and each param's toString with "_". For example,
     * getKey("FUNCTION_CONFIG_UPDATE_TIME", 7) gives "FUNCTION_CONFIG_UPDATE_TIME_7", and with no
     * params the tag is returned unchanged. Each param must be non-null, since toString is called
     * on it.
     */
    private String getKey(String tag, Object... params) {
        String key = tag;
        for (Object param : params) {
            key = key.concat("_").concat(param.toString());
        }

        return key;
    }
}
