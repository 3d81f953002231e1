// Stand-in for com.ch.ux.animate_landing_ad.core.LandingAdListener (not served); the int is the screen
// orientation.
package com.ch.ux.animate_landing_ad.core;

public interface LandingAdListener {
    void onAdShown(int orientation);

    void onAdClicked(int orientation);

    void onAdSkipped(int orientation);

    void onAdClosed(boolean byUser);

    void onAdReady(boolean ready);
}
