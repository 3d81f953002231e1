/*
 * Contract for recording an event by tag, with or without an int value.
 */
package com.daltedex.tark.sp.api;

public interface StatReporter {

    void reportEvent(String tag);

    void reportEventValue(String tag, int value);
}
