/*
 * Formats epoch milliseconds as 24-hour "HH:mm" in the device's default time zone through one
 * static formatter, so 13:05 local time gives "13:05".
 */
package com.gallarel.drinkclock.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());

    public static String formatTime(long timeMillis) {
        return hourMinuteFormat.format(new Date(timeMillis));
    }
}
