/*
 * Decides for each ad space whether a fresh function config is due, requests it and caches the
 * result in memory, backed by persisted settings. updateFunctionConfig loads the current config
 * through getSavedFunctionConfig. It skips the request while the server's interval since the last
 * success has not passed, or while the retry back-off since the last attempt is running. Each
 * outcome updates the persisted success time and failure count that gate the next call, and each
 * attempt is reported to AdManager.sDataCollect with its result and duration.
 */
package com.eldedor.android.mediation.sdk.func;

import android.text.TextUtils;

import com.eldedor.android.mediation.http.HttpCmd;
import com.eldedor.android.mediation.http.OkHttpProcessor;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdSettings;
import com.eldedor.android.mediation.utility.AdLog;
import com.eldedor.android.mediation.utility.TimeUtility;
import com.eldedor.android.mediation.utility.Utility;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 此处的Function Config指导致MobUtils衍生功能出现的配置。无法准确描述，还请谅解
 */
public class FunctionConfigUpdater {
    /**
     * Failure count at which the back-off switches from 5 minutes to 3 hours.
     */
    private static final int REQUEST_RETRY_TIMES = 3;

    // 未超过 / 超过 REQUEST_RETRY_TIMES 次失败时的重试间隔
    private static final long SHORT_REQUEST_RETRY_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static final long LONG_REQUEST_RETRY_INTERVAL = TimeUnit.HOURS.toMillis(3);

    /**
     * Latest config per ad space; it is filled from settings on first read and replaced only after
     * a 200 response with error_code 0.
     */
    private ConcurrentHashMap<Integer, FunctionConfig> mFunctionConfigMap = new ConcurrentHashMap<>();
    private IAdSettings mAdSettings;

    public FunctionConfigUpdater(IAdSettings settings) {
        mAdSettings = settings;
    }

    /**
     * Returns the cached config when no request is due. Otherwise it returns a new config that
     * carries the old info and referrer and is refreshed from the response on success. After a
     * failed request, the returned object has a null trans_back and the default interval, while
     * the map still holds the old config.
     */
    public FunctionConfig updateFunctionConfig(int adSpaceId) {
        FunctionConfig oldConfig = getSavedFunctionConfig(adSpaceId);

        long lastUpdateTime = AdManager.sSettings.getFunctionConfigUpdateTime(adSpaceId);
        long nextIntervalInSecond = oldConfig.nextRequestInterval;

        long currentTime = TimeUtility.currentTimeMillis();
        // The interval is in seconds and times are in milliseconds. With the default 10800 s, a
        // success 1 hour ago gives 3,600,000 < 10,800,000, so the old config is returned.
        if (currentTime - lastUpdateTime < nextIntervalInSecond * 1000) {
            if (AdManager.sDebugMode) {
                AdLog.i(new AdsSourceInfo(adSpaceId), "close to last successful update, return old function config");
            }
            return oldConfig;
        }

        //检查上次请求是否失败的次数是否过多
        long lastRequestTime = AdManager.sSettings.getFunctionConfigLastRequestTime(adSpaceId);
        // After 3 or more counted failures, the next try waits 3 hours from the last attempt; with
        // fewer failures it waits 5 minutes.
        if (AdManager.sSettings.getFunctionConfigRequestTimes(adSpaceId) >= REQUEST_RETRY_TIMES) {
            if (currentTime - lastRequestTime < LONG_REQUEST_RETRY_INTERVAL) {
                if (AdManager.sDebugMode) {
                    AdLog.i(new AdsSourceInfo(adSpaceId), "function request failed over 3 times, waiting for 3hr");
                }
                return oldConfig;
            }
        } else if (currentTime - lastRequestTime < SHORT_REQUEST_RETRY_INTERVAL) {
            if (AdManager.sDebugMode) {
                AdLog.i(new AdsSourceInfo(adSpaceId), "function request failed last time, waiting for 5min");
            }
            return oldConfig;
        }

        // Stored before the request goes out, so each attempt, whatever its result, restarts the
        // back-off window.
        AdManager.sSettings.setFunctionConfigLastRequestTime(adSpaceId, currentTime);

        // The old info and referrer are carried over so that a failed request still returns them.
        FunctionConfig config = new FunctionConfig();
        config.functionConfig = oldConfig.functionConfig;
        config.referrer = oldConfig.referrer;

        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_space_id", adSpaceId);

        // 获取trans_back字段
        String transBack = oldConfig.transBack;
        if (!TextUtils.isEmpty(transBack)) {
            params.put("trans_back", transBack);
        }

        String countryCode = Utility.getCountryCode(AdManager.sContext);
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_code", countryCode);
        }

        params.put("debug", AdManager.sDebugMode);

        String sim = Utility.getMncSim(AdManager.sContext);
        String mcc = null;
        // A SIM string of at least 5 characters gives its first 3 as the mobile country code,
        // which the sampled record below reuses.
        if (!TextUtils.isEmpty(sim) && sim.length() >= 5) {
            mcc = sim.substring(0, 3);
            params.put("mcc", mcc);
        }

        String locale = Utility.getLocale(AdManager.sContext);
        if (!TextUtils.isEmpty(locale)) {
            params.put("locale", locale);
        }

        Utility.appendDevPatternParams(AdManager.sContext, params);

        Response response = null;
        long startTime = System.currentTimeMillis();
        try {
            // An exception leaves response null, and that is counted as a failure below.
            response = doConfigRequest(params);
        } catch (Exception e) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("ad_space", adSpaceId);
            data.put("exception", e.getClass().getSimpleName());
            AdManager.sDataCollect.recordData("FUNCTION_CONFIG_UPDATE_EXCEPTION", data);
        }
        long duration = System.currentTimeMillis() - startTime;

        // Stays 0 when no response arrived, and 0 is then reported as a failed result.
        int responseCode = 0;
        int errorCode = 0;
        if (null != response) {
            responseCode = response.code();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    String responseJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseJson);

                    errorCode = jsonObject.optInt("error_code", 0);
                    if (0 == errorCode) {
                        // The raw response, not the parsed config, is persisted, so
                        // getSavedFunctionConfig can parse it again when the map has no entry.
                        config.parse(responseJson);
                        mAdSettings.setFunctionConfig(adSpaceId, responseJson);
                        if (AdManager.sDebugMode) {
                            AdLog.w("[" + adSpaceId + "] updated info: " + config.functionConfig);
                            AdLog.w("[" + adSpaceId + "] updated referrer: " + config.referrer);
                            AdLog.w("[" + adSpaceId + "] updated interval: " + config.nextRequestInterval);
                        }

                        // About 1 in 100 successful updates also records the full response as a
                        // sample.
                        if (new Random().nextInt(100) == 0) {
                            HashMap<String, Object> configSampleParam = new HashMap<>();
                            configSampleParam.put("ad_space", adSpaceId);
                            configSampleParam.put("config_type", "func_config");
                            if (!TextUtils.isEmpty(mcc)) {
                                configSampleParam.put("mcc", mcc);
                            }
                            if (!TextUtils.isEmpty(countryCode)) {
                                configSampleParam.put("country_code", countryCode);
                            }
                            configSampleParam.put("config", responseJson);

                            AdManager.sDataCollect.recordData("CONFIG_SAMPLE", configSampleParam);
                        }

                        recordRequestSuccess(adSpaceId);
                        mFunctionConfigMap.put(adSpaceId, config);
                    } else {
                        recordRequestFailure(adSpaceId);
                        // the server error code is reported as the request result
                        responseCode = errorCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recordRequestFailure(adSpaceId);
                }
            } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // 304 counts as success and clears the failure count, but the map is not updated.
                // The returned config keeps the carried-over info, with the default interval and
                // no trans_back.
                recordRequestSuccess(adSpaceId);
            } else {
                recordRequestFailure(adSpaceId);
            }
            // Reading the body closed it; any other answer's body is closed here.
            response.close();
        } else {
            recordRequestFailure(adSpaceId);
        }

        if (AdManager.sDebugMode) {
            AdLog.w("[" + adSpaceId + "] request result: " + responseCode + ", error code: " + errorCode);
        }

        // Only a final code of 200 or 304 is reported as success; anything else, including 0 for
        // no response, is reported with that code.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            HashMap<String, Object> valuesObject = new HashMap<>();
            valuesObject.put("ad_space", adSpaceId);
            valuesObject.put("config_type", "func_config");
            valuesObject.put("result", true);
            valuesObject.put("error_code", 0);
            valuesObject.put("duration", duration);
            AdManager.sDataCollect.recordData("CONFIG_REQUEST_HADES", valuesObject);
        } else {
            HashMap<String, Object> valuesObject = new HashMap<>();
            valuesObject.put("ad_space", adSpaceId);
            valuesObject.put("config_type", "func_config");
            valuesObject.put("result", false);
            valuesObject.put("error_code", responseCode);
            valuesObject.put("duration", duration);
            AdManager.sDataCollect.recordData("CONFIG_REQUEST_HADES", valuesObject);
        }

        return config;
    }

    /**
     * Starts a new wait interval and clears the failure count that the back-off uses.
     */
    private void recordRequestSuccess(int adSpaceId) {
        long currentTime = TimeUtility.currentTimeMillis();
        AdManager.sSettings.setFunctionConfigUpdateTime(adSpaceId, currentTime);
        AdManager.sSettings.setFunctionConfigRequestTimes(adSpaceId, 0);
    }

    /**
     * Each failure adds one, and only recordRequestSuccess clears the count.
     */
    private void recordRequestFailure(int adSpaceId) {
        int requestTimes = AdManager.sSettings.getFunctionConfigRequestTimes(adSpaceId);
        AdManager.sSettings.setFunctionConfigRequestTimes(adSpaceId, requestTimes + 1);
    }

    /**
     * Synchronous GET of the function-config URL with these params; updateFunctionConfig catches
     * any exception it throws.
     */
    Response doConfigRequest(HashMap<String, Object> params) throws Exception{
        return OkHttpProcessor.getInstance().getSync(HttpCmd.GET_FUNCTION_CONFIG.getUrl(), params);
    }

    public IAdSettings getAdSettings() {
        return mAdSettings;
    }

    public FunctionConfig getSavedFunctionConfig(int adSpaceId) {
        FunctionConfig config;
        // On a cache miss, the persisted response is parsed, or a default config is made when none
        // is stored. Either one is cached, so later calls skip parsing.
        if (mFunctionConfigMap.containsKey(adSpaceId)) {
            config = mFunctionConfigMap.get(adSpaceId);
        } else {
            config = new FunctionConfig();
            String oldConfig = AdManager.sSettings.getFunctionConfig(adSpaceId);
            if (!TextUtils.isEmpty(oldConfig)) {
                config.parse(oldConfig);
            }

            mFunctionConfigMap.put(adSpaceId, config);
        }

        return config;
    }
}
