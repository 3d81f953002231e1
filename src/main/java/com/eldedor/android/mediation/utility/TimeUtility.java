/*
 * Returns wall-clock time in milliseconds since the epoch, taken directly from the system clock.
 */
package com.eldedor.android.mediation.utility;

/**
 * The SDK's clock.
 */
public class TimeUtility {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
