// Stand-in for Flurry's com.flurry.android.ads.FlurryAdErrorType: the step an ad failed in.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
