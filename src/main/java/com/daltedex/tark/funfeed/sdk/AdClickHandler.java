/*
 * Host hook for a clickable ad target: its visibility, style, priority and click action.
 */
package com.daltedex.tark.funfeed.sdk;

import android.content.Context;

public interface AdClickHandler {
    public boolean isVisible();

    public int getStyle();

    public int getPriority();

    public void onClick(Context context);
}
