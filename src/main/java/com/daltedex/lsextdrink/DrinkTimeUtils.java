/*
 * Maps a wall-clock time to one of eight daily drink slots, numbered 1 to 8, or to -1 outside
 * them, and also reports whether any network is active. Callers pass a calendar to classify a
 * stored instant, or null to classify the present moment.
 */
package com.daltedex.lsextdrink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.TimeZone;

public class DrinkTimeUtils {
    /**
     * Shared calendar, reset to now in the current zone whenever no calendar is passed.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Slots are tested in order on hour and minute, and the gaps between them give -1. For
     * example, 11:15 falls after slot 3 ends at 11:00 and before slot 4 starts at 11:30, so it
     * returns -1, and 13:30 is still slot 4 while 13:31 is -1.
     */
    public static int getDrinkSlot(Calendar calendar) {
        int result = -1, hour, minute;

        if (calendar == null) {
            // The device's zone may have changed since the shared calendar was made.
            DrinkTimeUtils.calendar.setTimeZone(TimeZone.getDefault());
            DrinkTimeUtils.calendar.setTimeInMillis(System.currentTimeMillis());
            calendar = DrinkTimeUtils.calendar;
        }
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        if (hour == 7 && minute <= 50) {
            result = 1;
        } else if (hour == 8 || (hour == 9 && minute <= 50)) {
            result = 2;
        } else if (hour == 10 || (hour == 11 && minute == 0)) {
            result = 3;
        } else if ((hour == 11 && minute >= 30) || hour == 12 || (hour == 13 && minute <= 30)) {
            result = 4;
        } else if (hour == 14 || (hour == 15 && minute == 0)) {
            result = 5;
        } else if ((hour == 15 && minute >= 30) || hour == 16 || (hour == 17 && minute <= 30)) {
            result = 6;
        } else if (hour == 18 || hour == 19 || (hour == 20 && minute <= 30)) {
            result = 7;
        } else if (hour == 21 || (hour == 22 && minute == 0)) {
            result = 8;
        }

        return result;
    }

    /**
     * Returns true when the system reports any active network. Any exception, such as a
     * SecurityException when the network-state permission is absent, leaves the result false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                result = info != null;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
