/*
 * Wraps the private SharedPreferences file "settings" behind a lazily created, process-wide
 * instance with typed get and put methods. AppContext.setApplication must have run before the
 * first getInstance, because the constructor opens the file through it.
 */
package com.gallarel.drinkclock.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private final SharedPreferences prefs;

    private static PrefsManager instance;

    /**
     * Double-checked: the lock is taken only while instance is still null, and the second check
     * stops two racing threads from both constructing.
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    private PrefsManager() {
        prefs = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }


    /**
     * apply updates the in-memory map at once, so a following get sees the value, and writes to
     * disk in the background without reporting failure.
     */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    /**
     * A key stored under a different type makes SharedPreferences throw ClassCastException instead
     * of returning the default.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }
}
