package com.eldedor.android.mediation.sdk.refresh;

import android.content.Context;

/**
 * Holds the app context for ad refreshes.
 */
public class AdRefreshController {
    private final Context mContext;

    public AdRefreshController(Context context) {
        mContext = context;
    }
}
