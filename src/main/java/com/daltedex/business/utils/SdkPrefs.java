/*
 * Process-wide singleton over the private "settings" preferences file, built lazily from the
 * application context that bbase.app() returns. Each writer commits its value on its own through
 * apply(), so the value can be read back at once while the disk write happens later. Each reader
 * returns the given default when the key is absent.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;

/**
 * Key-value store of the SDK, on the same "settings" preferences file as the app's PrefsManager.
 */
public class SdkPrefs {

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static SdkPrefs instance;

    private final SharedPreferences prefs;

    private SdkPrefs(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build two
     * instances.
     */
    public static synchronized SdkPrefs getInstance() {
        if (instance == null) {
            instance = new SdkPrefs(bbase.app());
        }
        return instance;
    }

    /**
     * Each put opens its own editor, so several puts in a row become separate asynchronous writes
     * rather than one batch.
     */
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
