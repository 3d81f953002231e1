/*
 * Lazily created singleton over a private SharedPreferences file that stores the last drink time
 * in epoch milliseconds. Only the first context passed builds the instance, and contexts passed
 * later are ignored.
 */
package com.daltedex.lsextdrink;

import android.content.Context;
import android.content.SharedPreferences;

public class DrinkPrefs {
    private static DrinkPrefs instance;
    private SharedPreferences prefs;

    private DrinkPrefs(Context context) {
        prefs = context.getSharedPreferences("lsextdrink_sp", Context.MODE_PRIVATE);
    }

    public static DrinkPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new DrinkPrefs(context);
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static long getLastDrinkTime(Context context, long defValue) {
        return DrinkPrefs.getInstance(context).getLong("last_drink_time", defValue);
    }

    public static void setLastDrinkTime(Context context, long time) {
        // apply writes to disk in the background, but the next getLastDrinkTime already sees the
        // new value in memory.
        DrinkPrefs.getInstance(context).prefs.edit().putLong("last_drink_time", time).apply();
    }

}
