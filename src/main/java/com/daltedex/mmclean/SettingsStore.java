/*
 * Thin wrapper over a private SharedPreferences file that stores long values and can log each
 * write.
 */
package com.daltedex.mmclean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SettingsStore {

    /**
     * Copied when the class initializes, so changing DebugFlags.debug later does not affect this
     * class once it is loaded.
     */
    private static final boolean debug = DebugFlags.debug;
    private SharedPreferences prefs;
    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("memory_clean_config", Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {

        if (debug)
            Log.i("MemoryCleanSettings", "setLong ---> key: " + key + " value: " + value);
        prefs.edit().putLong(key, value).apply();
        // apply writes to disk asynchronously but updates the in-memory values at once, so the
        // read-back log shows the new value.
        if (debug)
            Log.i("MemoryCleanSettings", "setLong ---> key: " + key + " value: " + getLong(key));
    }

}
