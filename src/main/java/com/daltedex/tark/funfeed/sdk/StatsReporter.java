package com.daltedex.tark.funfeed.sdk;

import java.util.Map;

/**
 * Adds a common prefix to event types and forwards them to delegate. Events are dropped while
 * delegate is null.
 */
public class StatsReporter implements EventReporter {

    private static StatsReporter instance = new StatsReporter();

    EventReporter delegate;

    public static StatsReporter getInstance() {
        return instance;
    }

    @Override
    public void trackEvent(String type, int event) {
        if (delegate != null) {
            // "DETAIL_SHOW" is sent as "/COMMERCIAL/NF/DETAIL_SHOW".
            delegate.trackEvent("/COMMERCIAL/NF/" + type, event);
        }
    }

    @Override
    public void trackEvent(String type, boolean event) {
        if (delegate != null) {
            delegate.trackEvent("/COMMERCIAL/NF/" + type, event);
        }
    }

    @Override
    public void trackEvent(String type, Map<String, Object> event) {
        if (delegate != null) {
            delegate.trackEvent("/COMMERCIAL/NF/" + type, event);
        }
    }

    @Override
    public void trackEvent(String event) {
        if (delegate != null) {
            // This overload forwards the event unprefixed.
            delegate.trackEvent(event);
        }
    }
}
