// Stand-in for Flurry's com.flurry.android.ads.FlurryAdTargeting: whether test ads are asked for.
package com.flurry.android.ads;

public class FlurryAdTargeting {
    boolean enableTestAds;

    public void setEnableTestAds(boolean enable) {
        enableTestAds = enable;
    }
}
