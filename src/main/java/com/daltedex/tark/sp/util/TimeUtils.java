/*
 * Converts an epoch time in ms to a ClockTime by formatting it as 24-hour HH:mm in the device's
 * default time zone and parsing that text.
 */
package com.daltedex.tark.sp.util;

import com.daltedex.tark.sp.config.ClockTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Local time of day of the instant.
     */
    public static ClockTime toClockTime(long millis) {
        ClockTime time = new ClockTime();
        time.parse(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis)));
        return time;
    }
}
