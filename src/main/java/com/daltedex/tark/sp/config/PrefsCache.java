/*
 * Process-wide singleton around one private SharedPreferences file, offering int and long reads
 * with defaults and writes through apply. The preferences are fetched from the Context held by
 * SpSdk; until a Context exists, reads return the given default and writes are dropped. Exceptions
 * during lookup and writes are swallowed, so callers never see a failure.
 */
package com.daltedex.tark.sp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.tark.sp.SpSdk;

public class PrefsCache {

    private static PrefsCache instance = null;

    private SharedPreferences prefs = null;

    public static PrefsCache getInstance() {
        // Double-checked creation: the lock is only taken while the instance is still null.
        if (instance == null) {
            synchronized (PrefsCache.class) {
                if (instance == null) {
                    instance = new PrefsCache();
                }
            }
        }
        return instance;
    }

    private PrefsCache() { }

    /**
     * The preferences object is looked up again on every call until SpSdk provides a Context,
     * and kept after that.
     */
    private SharedPreferences getPrefs() {
        // The lookup is repeated on each call until a Context appears, then the preferences object
        // is kept.
        if (prefs == null) {
            try {
                Context context = SpSdk.getContext();
                if (context != null) {
                    prefs = context.getSharedPreferences("ls_local_record", Context.MODE_PRIVATE);
                }
            } catch (Exception e) {
            }
        }
        return prefs;
    }

    ////////////// Long support //////////////////////

    public long getLong(String key) {
        // Absent keys and missing preferences both read as 0.
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences prefs = getPrefs();
        // Falls back to the default both when the key is absent and when no Context is available
        // yet.
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    public void putLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            try {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value.
                prefs.edit().putLong(key, value).apply();
            } catch (Exception e) {
            }
        }
    }

    ////////////// Int support ///////////////////////

    public int getInt(String key) {
        // Absent keys and missing preferences both read as 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    public void putInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            try {
                prefs.edit().putInt(key, value).apply();
            } catch (Exception e) {
            }
        }
    }
}
