// Stand-in for AppLovin's com.applovin.sdk.AppLovinAd: a loaded ad of a zone.
package com.applovin.sdk;

public class AppLovinAd {
    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }
}
