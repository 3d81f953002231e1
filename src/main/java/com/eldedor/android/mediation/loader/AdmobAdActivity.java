package com.eldedor.android.mediation.loader;

import com.google.android.gms.ads.AdActivity;

/**
 * AdMob's ad screen, declared under this SDK's name so that launches rerouted by
 * BrowserRedirectContext find it.
 */
public class AdmobAdActivity extends AdActivity {
}
