package com.eldedor.android.mediation.core;

import com.eldedor.android.mediation.R;

/**
 * The native ad templates callers name. The full ones show a large image above the texts, the
 * dialog one a small card.
 */
public enum AdTemplate implements IAdTemplate {
    full_screen_4(R.layout.ad_template_full),
    full_v7_with_large_icon(R.layout.ad_template_full),
    full_v5_with_large_icon(R.layout.ad_template_full),
    dialog_style_small_v4(R.layout.ad_template_small);

    private final int mLayoutId;

    AdTemplate(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * The image of every template has the 1.91:1 shape of the networks' landscape creatives.
     */
    @Override
    public float getMediaWidthHeightRatio() {
        return 1.91f;
    }
}
