/*
 * Builds the query for one ad space's mediation config, sends it to the config endpoint, and
 * reports the outcome back to the owning AdsSource. update() gathers the country, the SIM-derived
 * mcc, the debug flag, the supported platforms, the stored config id and the cached config's
 * trans_back value, then hands the map to doConfigRequest. The response callback routes success,
 * 304 and each failure to the source's onConfigUpdated, onConfigNotChanged or onConfigError. Every
 * outcome is also logged with its latency through recordRequestResult. The mcc and countryCode
 * fields are written by update() and read later in the callback, so they hold the values of the
 * most recent update() call.
 */
package com.eldedor.android.mediation.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eldedor.android.mediation.http.AdvertiseConfigResponseData;
import com.eldedor.android.mediation.http.HttpCmd;
import com.eldedor.android.mediation.http.OkHttpCallBack;
import com.eldedor.android.mediation.http.OkHttpProcessor;
import com.eldedor.android.mediation.sdk.func.FunctionConfigUpdater;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.eldedor.android.mediation.utility.Utility;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class AdConfigUpdater {
    FunctionConfigUpdater functionConfigUpdater;
    AdsSource source;

    private String mcc;
    private String countryCode;

    AdConfigUpdater(AdsSource source, FunctionConfigUpdater functionConfigUpdater) {
        this.source = source;
        this.functionConfigUpdater = functionConfigUpdater;
    }

    public void update() {
        int adSpace = source.mSourceInfo.adSpace;
        //create params
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ad_space_id", adSpace);
        countryCode = Utility.getCountryCode(AdManager.sContext);
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_code", countryCode);
        }
        params.put("debug", AdManager.sDebugMode);
        String mncSim = Utility.getMncSim(AdManager.sContext);
        // The SIM operator string must be at least 5 characters long, and its first 3 become mcc,
        // e.g. "12345" gives "123". If it is shorter or empty, no mcc parameter is added.
        if (!(TextUtils.isEmpty(mncSim) || (mncSim.length() < 5))) {
            mcc = mncSim.substring(0,3);
            params.put("mcc", mcc);
        }
        String adConfig = AdManager.sSettings.getAdConfig(adSpace);
        AdvertiseConfigResponseData oldConfig = null;
        // A cached config that fails to parse is logged and treated as absent, so no trans_back is
        // sent.
        if (!TextUtils.isEmpty(adConfig)) {
            try {
                Gson gson = new Gson();
                oldConfig = gson.fromJson(adConfig, AdvertiseConfigResponseData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        int configId = getConfigId(source.mSourceInfo.adSpace);
        // trans_back from the cached config is echoed only when no function config id is known (0)
        // or when the source's current id matches it. For example, a stored id of 7 with
        // source.mConfigId 7 sends it, while 7 against 5 leaves it out.
        if (oldConfig != null && oldConfig.trans_back != null) {
            if (configId == 0 || source.mConfigId == configId) {
                params.put("trans_back", oldConfig.trans_back);
            }
        }
        if (configId > 0) {
            params.put("ad_config_id", configId);
        }
        String supportedPlatformStr = source.getSupportedLoader();
        params.put("support_ad_platform", supportedPlatformStr);
        Utility.appendDevPatternParams(AdManager.sContext, params);
        doConfigRequest(params);
    }

    void doConfigRequest(final HashMap<String, Object> params) {
        // Captured before the async call so every recordRequestResult can report the elapsed
        // milliseconds.
        final long requestStartTime = System.currentTimeMillis();
        OkHttpProcessor.getInstance().get(HttpCmd.GET_ADVERTISE_CONFIG.getUrl(), params, new OkHttpCallBack<String>() {
            @Override
            public void onError(Exception e) {
                source.onConfigError();
                e.printStackTrace();
                recordRequestResult(false, 0, requestStartTime);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                // Only a 200 with a non-null body is parsed. An error_code of 0, or no error_code
                // at all (optInt defaults to 0), counts as success.
                if (statusCode == HttpURLConnection.HTTP_OK && response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("error_code", 0);
                        if(errcode == 0) {
                            source.onConfigUpdated(response);
                            recordRequestResult(true, 0, requestStartTime);
                            // nextInt(100) returns 0..99, so about one in a hundred successful
                            // responses is also recorded in full as a CONFIG_SAMPLE event, tagged
                            // with the mcc and country code from the last update().
                            if (new Random().nextInt(100) == 0) {
                                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                                paramsMap.put("ad_space", source.mSourceInfo.adSpace);
                                paramsMap.put("config_type", "ad_config");
                                if (!TextUtils.isEmpty(mcc)) {
                                    paramsMap.put("mcc", mcc);
                                }
                                if (!TextUtils.isEmpty(countryCode)) {
                                    paramsMap.put("country_code", countryCode);
                                }
                                paramsMap.put("config", response);
                                AdManager.sDataCollect.recordData("CONFIG_SAMPLE", paramsMap);
                            }
                        } else {
                            source.onConfigError();
                            // The server's error_code fills the error_code slot here. Other HTTP
                            // failures report the status code, and exceptions report 0.
                            recordRequestResult(false, errcode, requestStartTime);
                        }
                    } catch (JSONException e) {
                        source.onConfigError();
                        recordRequestResult(false, 0, requestStartTime);
                    }
                } else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    source.onConfigNotChanged();
                    recordRequestResult(true, 0, requestStartTime);
                } else {
                    source.onConfigError();
                    recordRequestResult(false, statusCode, requestStartTime);
                }
            }
        });
    }

    /**
     * Records one CONFIG_REQUEST_HADES event per request. responseCode is 0 on success or when no
     * code is available.
     */
    private void recordRequestResult(boolean success, int responseCode, long requestStartTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ad_space", source.mSourceInfo.adSpace);
        params.put("config_type", "ad_config");
        params.put("result", success);
        params.put("error_code", responseCode);
        params.put("duration", System.currentTimeMillis() - requestStartTime);
        AdManager.sDataCollect.recordData("CONFIG_REQUEST_HADES", params);
    }


    public boolean skipConfigUpdating() {
        return TestAdConfig.sSkipConfigUpdating;
    }

    public IAdSettings getConfigSettings() {
        return AdManager.sSettings;
    }

    /**
     * Reads ad_config_id from the stored function config JSON for the space. Returns 0 when that
     * JSON is empty, malformed or lacks the key, because getInt throws JSONException for a missing
     * key.
     */
    public int getConfigId(int adSpace) {
        String strFuncConfig = getConfigSettings().getFunctionConfig(adSpace);
        int configId = 0;
        if (!TextUtils.isEmpty(strFuncConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(strFuncConfig);
                configId = jsonObject.getInt("ad_config_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configId;
    }
}
