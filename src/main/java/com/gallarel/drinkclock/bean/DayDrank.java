package com.gallarel.drinkclock.bean;

/** One day's drunk total, in the display unit, and a time on that day. */
public class DayDrank {
    private final long dayCapacity;
    private final long timeMills;

    public DayDrank(long dayCapacity, long timeMills) {
        this.dayCapacity = dayCapacity;
        this.timeMills = timeMills;
    }

    public long getDayCapacity() {
        return dayCapacity;
    }

    public long getTimeMills() {
        return timeMills;
    }
}
