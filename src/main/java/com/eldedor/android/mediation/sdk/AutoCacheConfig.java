package com.eldedor.android.mediation.sdk;

import android.text.TextUtils;

import com.eldedor.android.mediation.http.AdvertiseConfigResponseData;
import com.eldedor.android.mediation.utility.TestAdConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Auto-cache settings of one ads source: the enabled flag, the daily limit and the daily time
 * windows.
 */
class AutoCacheConfig {
    //all auto-cache intervals of a day, sorted by start time
    private ArrayList<AutoCacheInterval> intervals = new ArrayList<>();
    boolean enabled;
    int autoCacheTimes = 0;

    AutoCacheConfig(AdvertiseConfigResponseData data) {
        enabled = data.auto_cache;
        if (data.rb_time != null) {
            // Comma-separated "hh:mm-hh:mm" entries, for example "09:00-12:00,18:30-21:00". A
            // malformed entry is skipped and the rest are kept.
            String[] timeItems = data.rb_time.split(",");
            for (String s : timeItems) {
                try {
                    intervals.add(new AutoCacheInterval(s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sorting by start time means the first matching interval found by the lookups is the
            // earliest one.
            Collections.sort(intervals);
        }
        if (!TextUtils.isEmpty(data.rb_limit)) {
            try {
                // An unparsable limit leaves 0, which means unlimited.
                autoCacheTimes = Integer.valueOf(data.rb_limit);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    AutoCacheConfig(TestAdConfig.TestAutoCacheConfig config) {
        enabled = config.autoCache;
        if (config.intervals != null) {
            for (String s : config.intervals) {
                try {
                    intervals.add(new AutoCacheInterval(s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(intervals);
        }
        autoCacheTimes = config.limit;
    }

    /**
     * Returns the auto-cache interval for the given time as a pair of timestamps.
     * If the time lies inside an interval, the result runs from the given time to the end of that interval;
     * otherwise the upcoming interval is returned. Returns null if no intervals are configured.
     */
    long[] getAutoCacheInterval(long currentTime) {
        if (!intervals.isEmpty()) {
            long[] ret = new long[2];
            for (AutoCacheInterval interval : intervals) {
                if (interval.beforeInterval(currentTime)) {
                    ret[0] = interval.getStartTime();
                    ret[1] = interval.getEndTime();
                    return ret;
                }
                if (interval.inInterval(currentTime)) {
                    //start from the given moment, not from the interval's start
                    ret[0] = currentTime;
                    ret[1] = interval.getEndTime();
                    return ret;
                }
            }
            //past the last interval of today, use the first interval of the next day
            AutoCacheInterval first = intervals.get(0);
            // Example: a first interval of 09:00-12:00 gives tomorrow's 09:00 to 12:00, i.e.
            // today's times plus 86400000 ms.
            long startDelay = TimeUnit.DAYS.toMillis(1);
            ret[0] = (startDelay + first.getStartTime());
            ret[1] = (startDelay + first.getEndTime());
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Like getAutoCacheInterval, but never returns the interval containing currentTime. It returns
     * only one that starts later today, or tomorrow's first.
     */
    long[] getNextAutoCacheInterval(long currentTime) {
        if (!intervals.isEmpty()) {
            long[] ret = new long[2];
            for (AutoCacheInterval interval : intervals) {
                if (interval.beforeInterval(currentTime)) {
                    ret[0] = interval.getStartTime();
                    ret[1] = interval.getEndTime();
                    return ret;
                }
            }
            //past the last interval of today, use the first interval of the next day
            AutoCacheInterval first = intervals.get(0);
            long startDelay = TimeUnit.DAYS.toMillis(1);
            ret[0] = (startDelay + first.getStartTime());
            ret[1] = (startDelay + first.getEndTime());
            return ret;
        } else {
            return null;
        }
    }
}
