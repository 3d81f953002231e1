package com.eldedor.android.mediation.core;

import com.eldedor.android.mediation.R;

/**
 * The parts of a template a click may be taken on, with the view id of each.
 */
public enum AdViewElement {
    ICON(R.id.ad_icon),
    TITLE(R.id.ad_title),
    DESCRIPTION(R.id.ad_description),
    MEDIA(R.id.card_image),
    CTA(R.id.ad_cta);

    final int viewId;

    AdViewElement(int viewId) {
        this.viewId = viewId;
    }
}
