package com.eldedor.android.mediation.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame Flurry tracks a native ad's impressions and clicks on.
 */
public class FlurryWrapView extends FrameLayout {

    public FlurryWrapView(Context context) {
        super(context);
    }

    /**
     * When disabled, the views inside do not take the window's focus away from the host.
     */
    public void setDisableSystemWindowFocus(boolean disable) {
        setDescendantFocusability(disable ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
    }
}
