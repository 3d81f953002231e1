package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;

/**
 * Key-value store of the SDK, on the same "settings" preferences file as the app's PrefsManager.
 */
public class d {

    private static d instance;

    private final SharedPreferences prefs;

    private d(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized d a() {
        if (instance == null) {
            instance = new d(bbase.app());
        }
        return instance;
    }

    public void a(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void a(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void a(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void d(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean b(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String b(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
