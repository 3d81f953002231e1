/*
 * Collects three facts about the running app and device (the package that installed it, a Google
 * Play version from PackageUtils and an advertising id read from SdkPrefs) and writes them into a
 * JSON object keyed by each constant's name. Each constant supplies its own getValue. The two
 * static helpers walk either all constants or a chosen subset, and they write an empty string for
 * a null value, so every requested key is present in the result.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use MetaData to get basic meta info about this device
 */

public enum MetaData {

    installer {
        @Override
        public String getValue(Context context) {
            PackageManager pm = context.getPackageManager();
            String installer = "";
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                installer = pm.getInstallerPackageName(info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Yields an empty string both when the package lookup fails and when the platform
            // records no installer for this app.
            installer = installer == null ? "" : installer;
            return installer;
        }
    },
    gp_version {
        @Override
        public String getValue(Context context) {
            return PackageUtils.getGooglePlayVersion(context);
        }
    },
    gaid {
        @Override
        public String getValue(Context context) {
            return SdkPrefs.getInstance().getString("advertising_id", null);
        }
    };
    public String getKey() {
        return this.toString();
    }

    public abstract String getValue(Context context);

    public static String getAllMetaDataString(Context context) {
        JSONObject json = new JSONObject();
        MetaData[] metas = MetaData.values();
        for(MetaData meta : metas) {
            try {
                json.put(meta.getKey(), meta.getValue(context) == null ? "" : meta.getValue(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * With no arguments the result is an empty JSON object. A constant passed twice produces one
     * key, because the later put replaces the earlier one.
     */
    public static String getMetaDataString(Context context, MetaData... metas) {
        JSONObject json = new JSONObject();
        for(MetaData meta : metas) {
            try {
                json.put(meta.getKey(), meta.getValue(context) == null ? "" : meta.getValue(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

}
