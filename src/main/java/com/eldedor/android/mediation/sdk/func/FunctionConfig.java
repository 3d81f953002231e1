/*
 * Parses one ad space's function-config response into fields: the info_list array kept as a JSON
 * string, the raw trans_back string (which getVersion returns), the referrer read from inside
 * trans_back, and the wait in seconds before the next request. When the response has "enc" true,
 * the inner object comes from CoreHelper.decrtptResult on its "data" string.
 */
package com.eldedor.android.mediation.sdk.func;

import android.text.TextUtils;

import com.daltedex.tark.core.CoreHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionConfig {
    /**
     * Seconds, 3 hours (10800) by default; parse keeps the current value when the response has no
     * next_request_interval.
     */
    long nextRequestInterval = 3 * 60 * 60;
    String functionConfig;
    String referrer;
    String transBack;

    public String getFunctionConfig() {
        return functionConfig;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getVersion() {
        return transBack;
    }

    void parse(String response) {
        referrer = null;
        functionConfig = null;

        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject toBeParsed = responseJSON;
            if (responseJSON.optBoolean("enc", false)) {
                String dataStr = responseJSON.getString("data");
                toBeParsed = new JSONObject(CoreHelper.decrtptResult(dataStr));
            }

            long activateTime = toBeParsed.optLong("activate_time", 0);
            // info_list is taken only when activate_time is missing or not positive, so a positive
            // activate_time leaves functionConfig null.
            if (toBeParsed.has("info_list") && activateTime <= 0) {
                JSONArray infoConfig = toBeParsed.getJSONArray("info_list");
                functionConfig = infoConfig.toString();
            }

            // trans_back and next_request_interval are read from the outer (unencrypted) object
            transBack = responseJSON.optString("trans_back");
            if (!TextUtils.isEmpty(transBack)) {
                JSONObject transBackJSON = new JSONObject(transBack);
                referrer = transBackJSON.optString("referrer");
            }

            nextRequestInterval = responseJSON.optLong("next_request_interval", nextRequestInterval);
        } catch (JSONException ignore) {
            // A JSON error stops parsing at that point; fields already set keep their new values,
            // and the rest keep their cleared or earlier ones.
            ignore.printStackTrace();
        }
    }
}
