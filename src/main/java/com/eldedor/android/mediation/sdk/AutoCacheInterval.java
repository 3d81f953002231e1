package com.eldedor.android.mediation.sdk;

import com.eldedor.android.mediation.utility.TimeUtility;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * One daily window "hh:mm-hh:mm" in local time. Hours and minutes are taken as given, with no
 * range check.
 */
class AutoCacheInterval implements Comparable<AutoCacheInterval> {
    private String intervalString;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    AutoCacheInterval(String formattedString) throws IllegalArgumentException {
        //format: hh:mm-hh:mm
        intervalString = formattedString;
        String[] times = intervalString.split("-");
        if (times.length != 2) {
            throw new IllegalArgumentException("incorrect auto cache interval format");
        }

        String[] sTimes = times[0].split(":");
        String[] eTimes = times[1].split(":");
        if (sTimes.length != 2 || eTimes.length != 2) {
            throw new IllegalArgumentException("incorrect auto cache interval format");
        }

        // Integer.valueOf throws NumberFormatException, an IllegalArgumentException, for
        // non-numeric parts. The config constructors catch it and skip the entry.
        startHour = Integer.valueOf(sTimes[0]);
        startMinute = Integer.valueOf(sTimes[1]);
        endHour = Integer.valueOf(eTimes[0]);
        endMinute = Integer.valueOf(eTimes[1]);
    }

    boolean inInterval(long currentTime) {
        // Shifts UTC millis by the zone offset at that time, daylight saving included, to get the
        // local hour and minute.
        currentTime += TimeZone.getDefault().getOffset(currentTime);
        int hour = (int) ((currentTime / TimeUnit.HOURS.toMillis(1)) % 24);
        int minute = (int) ((currentTime / TimeUnit.MINUTES.toMillis(1)) % 60);
        // Minutes of the day. Example for 09:30-11:15: 10:05 is inside, while 09:29 and 11:15 are
        // not; for 09:10-09:50, 09:55 is not.
        int now = hour * 60 + minute;
        if (now >= startHour * 60 + startMinute && now < endHour * 60 + endMinute) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether the given time of day is before the start of this interval
     */
    boolean beforeInterval(long currentTime) {
        currentTime += TimeZone.getDefault().getOffset(currentTime);
        int hour = (int) ((currentTime / TimeUnit.HOURS.toMillis(1)) % 24);
        int minute = (int) ((currentTime / TimeUnit.MINUTES.toMillis(1)) % 60);
        if ((hour < startHour) || (hour == startHour && minute < startMinute)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the current time, not a passed time, so the result always falls on today's local date.
     * Example: a start of 09:30 gives local midnight plus 34200000 ms.
     */
    long getStartTime() {
        long currentTime = TimeUtility.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(currentTime);
        currentTime += offset;

        //start of the current local day plus the start offset of this interval
        long miliseconds = TimeUnit.HOURS.toMillis(startHour) + TimeUnit.MINUTES.toMillis(startMinute);
        long day = currentTime - (currentTime % TimeUnit.DAYS.toMillis(1));
        return miliseconds + day - offset;
    }

    long getEndTime() {
        long currentTime = TimeUtility.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(currentTime);
        currentTime += offset;
        long miliseconds = TimeUnit.HOURS.toMillis(endHour) + TimeUnit.MINUTES.toMillis(endMinute);
        long day = currentTime - (currentTime % TimeUnit.DAYS.toMillis(1));
        return miliseconds + day - offset;
    }

    //sort in ascending order
    @Override
    public int compareTo(AutoCacheInterval interval) {
        // Compares minutes since midnight. Example: 09:30 is 570 and 18:00 is 1080, so 09:30 sorts
        // first.
        return (startHour * 60 + startMinute) - (interval.startHour * 60 + interval.startMinute);
    }

    @Override
    public String toString() {
        return intervalString;
    }
}
