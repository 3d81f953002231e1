package com.eldedor.android.mediation.http;

import com.eldedor.android.mediation.R;
import com.eldedor.android.mediation.sdk.AdManager;

/**
 * The SDK's server calls. Their base URL is the string resource server_base_url, which the
 * system property server.base.url overrides when it is set.
 */
public enum HttpCmd {
    GET_ADVERTISE_CONFIG("/ad/config"),
    GET_FUNCTION_CONFIG("/func/config"),
    SEND_SSP("/ssp");

    private final String mPath;

    HttpCmd(String path) {
        mPath = path;
    }

    public String getUrl() {
        return getBaseUrl() + mPath;
    }

    public static String getBaseUrl() {
        String base = System.getProperty("server.base.url");
        if (base == null || base.isEmpty()) {
            base = AdManager.sContext.getString(R.string.server_base_url);
        }
        return base;
    }
}
