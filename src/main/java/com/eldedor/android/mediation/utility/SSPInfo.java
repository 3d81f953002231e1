/*
 * Builds the query parameters of one SSP ping in the constructor and sends them as an HTTP GET
 * through the shared OkHttp processor.
 */
package com.eldedor.android.mediation.utility;

import com.eldedor.android.mediation.http.HttpCmd;
import com.eldedor.android.mediation.http.OkHttpCallBack;
import com.eldedor.android.mediation.http.OkHttpProcessor;

import java.util.HashMap;

/**
 * One ping to the SSP server: an impression (type 3) or a click (type 4) of an ad.
 */
public class SSPInfo {
    private final HashMap<String, Object> mParams = new HashMap<>();

    public SSPInfo(int type, int adType, int adSpace, String advertisingId, String extension) {
        mParams.put("type", type);
        mParams.put("ad_type", adType);
        mParams.put("ad_space_id", adSpace);
        // Null optional values are left out of the request rather than sent empty.
        if (advertisingId != null) {
            mParams.put("advertising_id", advertisingId);
        }
        if (extension != null) {
            mParams.put("extension", extension);
        }
    }

    /**
     * Fire and forget: an error only prints its stack trace, the response is ignored, and nothing
     * here retries a failed ping.
     */
    public void sendSSP() {
        OkHttpProcessor.getInstance().get(HttpCmd.SEND_SSP.getUrl(), mParams, new OkHttpCallBack<String>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(int statusCode, String body) {
            }
        });
    }
}
