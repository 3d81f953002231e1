/*
 * Singleton reporter that forwards events to an optional delegate. The value, boolean and map
 * overloads prefix names with /COMMERCIAL/NF/, while the name-only overload passes the name
 * unchanged. While the delegate is null, every event is dropped.
 */
package com.daltedex.tark.funfeed.sdk;

import java.util.Map;

public class StatsReporter implements EventReporter {

    private static StatsReporter instance = new StatsReporter();

    /**
     * Package-private so other code in this package can assign it; nothing here sets it.
     */
    EventReporter delegate;

    public static StatsReporter getInstance() {
        return instance;
    }

    @Override
    public void trackEvent(String event, int eventValue) {
        if (delegate != null) {
            delegate.trackEvent("/COMMERCIAL/NF/" + event, eventValue);
        }
    }

    @Override
    public void trackEvent(String event, boolean result) {
        if (delegate != null) {
            delegate.trackEvent("/COMMERCIAL/NF/" + event, result);
        }
    }

    @Override
    public void trackEvent(String event, Map<String, Object> eventValues) {
        if (delegate != null) {
            delegate.trackEvent("/COMMERCIAL/NF/" + event, eventValues);
        }
    }

    @Override
    public void trackEvent(String event) {
        if (delegate != null) {
            delegate.trackEvent(event);
        }
    }
}
