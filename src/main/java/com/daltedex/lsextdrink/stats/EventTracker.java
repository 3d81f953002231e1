/*
 * Receiver for named analytics events with key-value arguments from the drink page.
 */
package com.daltedex.lsextdrink.stats;

import java.util.Map;

public interface EventTracker {

    void track(String event, Map<String, Object> args);
}
