/*
 * Stores the lock-screen switches as typed values in one private preferences file, keyed by each
 * SettingKey's name(). A getter on a key never written returns false, 0 or 0L. Each setter saves
 * with apply, so the value is visible to later reads at once and reaches the disk in the
 * background.
 */
package com.daltedex.tark.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.tark.sp.config.SettingKey;

/**
 * The lock-screen settings in the "ls_settings" preferences file.
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // The file is looked up on every call; the framework caches the preferences per file name,
        // so this stays cheap.
        return context.getSharedPreferences("ls_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, SettingKey key) {
        // The false default means a switch stored as a "disabled" flag reads as enabled until it
        // is written.
        return prefs(context).getBoolean(key.name(), false);
    }

    public static int getInt(Context context, SettingKey key) {
        return prefs(context).getInt(key.name(), 0);
    }

    public static long getLong(Context context, SettingKey key) {
        return prefs(context).getLong(key.name(), 0L);
    }

    public static void putBoolean(Context context, SettingKey key, boolean value) {
        prefs(context).edit().putBoolean(key.name(), value).apply();
    }

    public static void putInt(Context context, SettingKey key, int value) {
        prefs(context).edit().putInt(key.name(), value).apply();
    }

    public static void putLong(Context context, SettingKey key, long value) {
        prefs(context).edit().putLong(key.name(), value).apply();
    }
}
