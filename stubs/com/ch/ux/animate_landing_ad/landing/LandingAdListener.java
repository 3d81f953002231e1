// Stand-in for com.ch.ux.animate_landing_ad.landing.LandingAdListener (not served); the int is the
// screen orientation.
package com.ch.ux.animate_landing_ad.landing;

public interface LandingAdListener {
    void onAdShow(int orientation);

    void onAdClick(int orientation);

    void onAdClose(int orientation);

    void onLandingFinished(boolean withAd);

    void onLandingClosed(boolean keepOpen);
}
