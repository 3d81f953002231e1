/*
 * Parses a "start-end" string, split at the first "-", into two ClockTime values and answers
 * whether a given ClockTime falls between them. A range is valid only when both ends are valid and
 * the end is after the start according to ClockTime.isAfter. Equality and hashing use the raw text
 * that was parsed, not the parsed times.
 */
package com.daltedex.tark.sp.config;

import android.text.TextUtils;

/**
 * 时间范围
 */
public class TimeRange {

    private String raw;
    private ClockTime startTime;
    private ClockTime endTime;

    public TimeRange() {
        startTime = new ClockTime();
        endTime = new ClockTime();
    }

    public boolean parse(String timeRangeStr) {
        // The raw text is kept even when parsing fails, so equals and hashCode still see it.
        raw = timeRangeStr;
        if (TextUtils.isEmpty(timeRangeStr)) {
            return false;
        }
        final String separator = "-";
        final int index = timeRangeStr.indexOf(separator);
        // Example: "08:00-10:30" splits into "08:00" and "10:30"; text without "-" returns false
        // and leaves both times as constructed. Callers here rely on isValid rather than this
        // return value.
        if (index != -1 && index+1 <= timeRangeStr.length()) {
            final boolean startParsed = startTime.parse(timeRangeStr.substring(0, index));
            final boolean endParsed = endTime.parse(timeRangeStr.substring(index+1));
            return startParsed && endParsed;
        }
        return false;
    }

    public boolean isValid() {
        return startTime.isValid() && endTime.isValid() && endTime.isAfter(startTime);
    }

    @Override
    public String toString() {
        return "mStartTime: " + startTime + " mEndTime: " + endTime + " mEndTime.after(mStartTime): " + endTime.isAfter(startTime);
    }

    public boolean contains(ClockTime moment) {
        // Requires isValid, so a range that failed to parse contains nothing; whether the bounds
        // themselves count depends on ClockTime.isAfter.
        return moment != null && isValid() && moment.isAfter(startTime) && endTime.isAfter(moment);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeRange)) {
            return false;
        }
        if (obj == null) {
            return false;
        }
        TimeRange that = (TimeRange) obj;
        // Two ranges are equal only when the raw text is non-empty and identical, so unparsed
        // ranges never equal anything but themselves.
        return !(TextUtils.isEmpty(raw) || !TextUtils.equals(this.raw, that.raw));
    }

    @Override
    public int hashCode() {
        // A null raw hashes like an empty string, so hashing never throws.
        return raw != null ? raw.hashCode() : "".hashCode();
    }
}
