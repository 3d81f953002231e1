// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkSettings: whether test ads are served.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean testAdsEnabled;

    public void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
    }

    public boolean isTestAdsEnabled() {
        return testAdsEnabled;
    }
}
