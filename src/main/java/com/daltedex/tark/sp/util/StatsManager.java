package com.daltedex.tark.sp.util;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.tark.funfeed.sdk.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen's usage events, and the news feed's that it sets up, recorded by the business
 * SDK's usage recorder.
 */
public class StatsManager implements EventReporter {

    private static final StatsManager instance = new StatsManager();

    public static StatsManager getInstance() {
        return instance;
    }

    public static StatsManager getInstance(Context context) {
        return instance;
    }

    public void record(String event, boolean value) {
        record(event, String.valueOf(value));
    }

    public void record(String event, String value) {
        bbase.usage().record(event, value);
    }

    public void record(String event, HashMap<String, Object> data) {
        bbase.usage().recordData(event, data);
    }

    @Override
    public void trackEvent(String event, Map<String, Object> eventValues) {
        bbase.usage().recordData(event, eventValues);
    }

    @Override
    public void trackEvent(String event) {
        bbase.usage().recordPath(event);
    }

    @Override
    public void trackEvent(String event, int eventValue) {
        record(event, String.valueOf(eventValue));
    }

    @Override
    public void trackEvent(String event, boolean result) {
        record(event, result);
    }
}
