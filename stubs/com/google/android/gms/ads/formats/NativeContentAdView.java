// Stand-in for Google Mobile Ads' legacy com.google.android.gms.ads.formats.NativeContentAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }
}
