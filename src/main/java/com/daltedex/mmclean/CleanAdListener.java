/*
 * Joins the mediation library's click and close callbacks with a show callback for a scene's
 * result ad.
 */
package com.daltedex.mmclean;

import com.eldedor.android.mediation.core.Ads;

public interface CleanAdListener extends Ads.OnAdsClickListener, Ads.OnAdsCloseListener {
    void onAdsShow();
}
