/*
 * Gathers static helpers that query the platform: connectivity, the default browser, the install
 * source, WebView presence, country, SIM operator and locale, plus request parameters and id
 * strings. Most take a Context, but getBrowserPackage reads AdManager.sContext instead, so it
 * needs AdManager to hold a context first.
 */
package com.eldedor.android.mediation.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.eldedor.android.mediation.sdk.AdManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * Device and network facts the SDK sends with its requests and checks before loading.
 */
public class Utility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unavailable.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The package of the app that opens web pages, or null when there is none.
     */
    public static String getBrowserPackage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = AdManager.sContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no default is set the platform resolves to its own chooser, whose package is
        // "android", so that case also gives null.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * Example: ad space 7 at 255 ms past the epoch gives "7_ff"; two calls in the same millisecond
     * give the same id.
     */
    public static String getSearchId(int adSpaceId) {
        return adSpaceId + "_" + Long.toHexString(System.currentTimeMillis());
    }

    /**
     * Whether the app was installed from Google Play.
     */
    public static boolean hasGoogleInstaller(Context context) {
        // getInstallerPackageName throws IllegalArgumentException for an unknown package, which is
        // read here as not installed from Play.
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Whether the device has a working WebView, which AdMob needs.
     */
    public static boolean checkWebView() {
        // CookieManager.getInstance throws when the WebView package is missing or broken, so any
        // throwable counts as no WebView.
        try {
            CookieManager.getInstance();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        // Without a SIM country the default locale's country is used; if that is empty too, the
        // result is "".
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ENGLISH keeps upper-casing stable under locales such as Turkish; "us" from the
        // SIM and "US" from the locale both end as "US".
        return country.toUpperCase(Locale.ENGLISH);
    }

    /**
     * The SIM's MCC and MNC, e.g. "310260", or "" without a SIM.
     */
    public static String getMncSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    /**
     * Adds the package name, the API level as an int and the device model to the caller's map,
     * overwriting any values already under those keys.
     */
    public static void appendDevPatternParams(Context context, HashMap<String, Object> params) {
        params.put("pkg", context.getPackageName());
        params.put("os_version", Build.VERSION.SDK_INT);
        params.put("model", Build.MODEL);
    }

    /**
     * True only for a VIEW intent whose data URI has the scheme http or https; the comparison is
     * case-sensitive, so "HTTP" fails.
     */
    public static boolean isBrowserIntent(Context context, Intent intent) {
        Uri data = intent.getData();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()));
    }
}
