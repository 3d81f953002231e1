/*
 * Host event sink, taking no value, a map, an int or a boolean with each event.
 */
package com.daltedex.tark.funfeed.sdk;

import java.util.Map;

public interface EventReporter {

    void trackEvent(String event, Map<String, Object> eventValues);
    void trackEvent(String event);
    void trackEvent(String event, int eventValue);
    void trackEvent(String event, boolean result);
}
