/*
 * A plain holder for two values, a Flurry API key and an ironSource ad URL, each null until its
 * setter runs; nothing here checks or parses them.
 */
package com.eldedor.android.mediation.sdk;

/**
 * Network keys read from the init config asset.
 */
public class AdInitConfig {
    private String mFlurryApiKey;
    private String mIronSourceAdUrl;

    public void setFlurryApiKey(String apiKey) {
        mFlurryApiKey = apiKey;
    }

    public String getFlurryApiKey() {
        return mFlurryApiKey;
    }

    public void setIronSourceAdUrl(String url) {
        mIronSourceAdUrl = url;
    }

    public String getIronSourceAdUrl() {
        return mIronSourceAdUrl;
    }
}
