package com.eldedor.android.mediation.sdk.impression;

import android.content.Context;

/**
 * Holds the app context for impression tracking.
 */
public class AdImpressionController {
    private final Context mContext;

    public AdImpressionController(Context context) {
        mContext = context;
    }
}
