package com.daltedex.tark.sp.config.recommend;

import com.daltedex.tark.sp.config.TimeRange;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * One lock-screen card slot: its card type (1 ad, 2 drink water, 3 news, 4 stock, 5 app) and the
 * rules of the server's recommend config.
 */
public class RecommendItem {

    private String id;
    private String name;
    private int type;
    private int priority;
    private int times;
    private long interval;
    private TimeRange timeRange;

    void parse(String name, JSONObject json) {
        this.name = name;
        id = json.optString("id", name);
        type = json.optInt("type");
        priority = json.optInt("priority");
        times = json.optInt("times", Integer.MAX_VALUE);
        interval = TimeUnit.SECONDS.toMillis(json.optLong("interval"));
        TimeRange range = new TimeRange();
        if (range.parse(json.optString("time"))) {
            timeRange = range;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Shows allowed a day.
     */
    public int getShowTimes() {
        return times;
    }

    public int getMaxTimes() {
        return times;
    }

    /**
     * Minimum gap between two shows, in ms.
     */
    public long getInterval() {
        return interval;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }
}
