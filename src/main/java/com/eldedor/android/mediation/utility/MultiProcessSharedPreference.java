/*
 * Wraps one named SharedPreferences file opened in multi-process mode and offers typed get and put
 * for strings, longs and ints.
 */
package com.eldedor.android.mediation.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences file, opened so that the app's other processes read what one writes.
 */
public class MultiProcessSharedPreference {
    private static final String NAME = "eldedor_mediation";
    private final SharedPreferences mPreferences;

    /**
     * The mode is deprecated in the platform, hence the suppressed warning.
     */
    @SuppressWarnings("deprecation")
    public MultiProcessSharedPreference(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, so a put returns before the value is stored,
        // though reads through this instance see it at once.
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * defValue comes back when the key is absent; a key holding another type throws
     * ClassCastException.
     */
    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }
}
