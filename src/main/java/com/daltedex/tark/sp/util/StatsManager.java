/*
 * One shared recorder that forwards lock-screen events to the business SDK's usage recorder; the
 * Context overload of getInstance ignores its argument and returns the same instance.
 */
package com.daltedex.tark.sp.util;

import android.content.Context;

import com.daltedex.business.bbase;

import java.util.HashMap;

/**
 * The lock screen's usage events, recorded by the business SDK's usage recorder.
 */
public class StatsManager {

    private static final StatsManager instance = new StatsManager();

    public static StatsManager getInstance() {
        return instance;
    }

    public static StatsManager getInstance(Context context) {
        return instance;
    }

    public void record(String event, boolean value) {
        // Boolean values are sent as the strings true or false.
        record(event, String.valueOf(value));
    }

    public void record(String event, String value) {
        bbase.usage().record(event, value);
    }

    public void record(String event, HashMap<String, Object> data) {
        bbase.usage().recordData(event, data);
    }
}
