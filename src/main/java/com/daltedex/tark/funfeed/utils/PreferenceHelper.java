/*
 * Wraps one named SharedPreferences file, with reads that fall back to a default and writes that
 * quietly do nothing on failure. The file is opened lazily from FunFeedManager's app context, so
 * before FunFeedManager.init every read returns its default and every write is dropped. Once
 * opened, it is kept for the helper's life.
 */
package com.daltedex.tark.funfeed.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.tark.funfeed.sdk.FunFeedManager;

public class PreferenceHelper {
    private String prefName;
    private SharedPreferences preferences;

    public PreferenceHelper(String prefName) {
        this.prefName = prefName;
    }

    /**
     * Stays null, and is retried on each call, until an app context exists.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            try {
                Context context = FunFeedManager.getInstance().getAppContext();
                if (context != null) {
                    preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return preferences;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * A key stored under another type makes getLong throw, and the catch turns that into
     * defaultVal.
     */
    public long getLong(String key, long defaultVal) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultVal;
        }
        long value;
        try {
            value = pref.getLong(key, defaultVal);
        } catch (Exception e) {
            value = defaultVal;
        }
        return value;
    }

    public void putLong(String key, long val) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return;
        }
        try {
            // apply() updates memory at once and writes to disk in the background, returning no
            // result.
            pref.edit().putLong(key, val).apply();
        } catch (Exception e) {
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultVal) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultVal;
        }
        String value;
        try {
            value = pref.getString(key, defaultVal);
        } catch (Exception e) {
            value = defaultVal;
        }
        return value;
    }

    public void putString(String key, String val) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return;
        }
        try {
            pref.edit().putString(key, val).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Removing a missing key does nothing; like the writes, it is skipped before init.
     */
    public void remove(String key) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return;
        }
        try {
            pref.edit().remove(key).apply();
        } catch (Exception e) {
        }
    }
}
