// Stand-in for com.ch.ux.animate_landing_ad (not served): the maker's "result, then native ad"
// landing page library. Plain views, no animation of its own.
package com.ch.ux.animate_landing_ad;

import android.app.Activity;

import com.ch.ux.animate_landing_ad.landing.LandingAdView;

public class LandingAdViewFactory {

    public LandingAdView create(Activity activity) {
        return new LandingAdView(activity);
    }
}
