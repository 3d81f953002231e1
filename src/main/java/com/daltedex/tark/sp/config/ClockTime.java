/*
 * Holds a time of day as hour and minute, both -1 until a parse succeeds, so isValid is false
 * before then. parse tolerates spaces around each part, for example " 7 : 05 " becomes 07:05.
 * isAfter compares minutes since midnight.
 */
package com.daltedex.tark.sp.config;

import java.util.Locale;

/**
 * 一天中的时刻 ("HH:mm")
 */
public class ClockTime {

    private int hour = -1;
    private int minute = -1;

    /**
     * Parses "HH:mm" (hour 0-23, minute 0-59). On failure the time is left invalid.
     */
    public boolean parse(String text) {
        // Resets first, so a failed parse never leaves an earlier time valid.
        hour = -1;
        minute = -1;
        if (text == null) {
            return false;
        }
        final String[] parts = text.trim().split(":");
        if (parts.length != 2) {
            return false;
        }
        try {
            final int h = Integer.parseInt(parts[0].trim());
            final int m = Integer.parseInt(parts[1].trim());
            if (h < 0 || h > 23 || m < 0 || m > 59) {
                return false;
            }
            hour = h;
            minute = m;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isValid() {
        return hour >= 0 && minute >= 0;
    }

    /**
     * Strictly later in the day than the other time.
     */
    public boolean isAfter(ClockTime other) {
        // Compares minutes since midnight: 09:30 is 570 and 09:15 is 555, so 09:30 is after 09:15.
        // Equal times are not after each other, and a null other is never before.
        return other != null && hour * 60 + minute > other.hour * 60 + other.minute;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
