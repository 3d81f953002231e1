// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdActivity, the screen the SDK opens
// for an ad's landing page; here it shows nothing and closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
