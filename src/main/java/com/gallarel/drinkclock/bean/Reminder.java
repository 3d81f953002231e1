/*
 * Plain state with getters and setters, plus clone, equals and hashCode that the edit-and-compare
 * flow depends on. clone copies the time list and its entries, so edits made on a copy never reach
 * the original. equals covers the name, notification id, mode, snooze settings, open flag and
 * times. hashCode uses only the name and the times, which keeps it consistent with equals.
 */
package com.gallarel.drinkclock.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One activity reminder (jogging, pills, ...): its resource ids, its times of day, how it alerts
 * and how often it may be snoozed. ReminderStore serializes the list of them to a file, and
 * ReminderSettingsActivity edits a clone, enabling save while the clone differs (equals).
 */
public class Reminder implements Serializable, Cloneable {
    /**
     * A fixed serialVersionUID lets serialized reminders be read back while the fields stay
     * compatible; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int nameId;
    private int drawableId;
    private int notificationDrawableId;
    private int notificationPositiveText;
    private int notificationNegativeText;
    private int notificationTitle;
    private int notificationId;
    // 256 vibrate, 257 ring, 258 both
    private int remindMode = 258;
    /**
     * Defaults are a 5-minute snooze allowed at most 3 times.
     */
    private int snoozeMinutes = 5;
    private int snoozeMaxTimes = 3;
    /**
     * The running snooze count, which equals ignores, so snoozing does not make a copy differ.
     */
    private int currentSnoozeTimes;
    private boolean open;
    /**
     * Starts empty, never null; clone gives each copy its own list.
     */
    private ArrayList<ReminderTime> remindTimeList = new ArrayList<>();

    public Reminder(int nameId, int drawableId) {
        this.nameId = nameId;
        this.drawableId = drawableId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getNotificationDrawableId() {
        return notificationDrawableId;
    }

    public void setNotificationDrawableId(int notificationDrawableId) {
        this.notificationDrawableId = notificationDrawableId;
    }

    public void setNotificationPositiveText(int notificationPositiveText) {
        this.notificationPositiveText = notificationPositiveText;
    }

    public void setNotificationNegativeText(int notificationNegativeText) {
        this.notificationNegativeText = notificationNegativeText;
    }

    public int getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(int notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getRemindMode() {
        return remindMode;
    }

    public void setRemindMode(int remindMode) {
        this.remindMode = remindMode;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public int getSnoozeMaxTimes() {
        return snoozeMaxTimes;
    }

    public void setSnoozeMaxTimes(int snoozeMaxTimes) {
        this.snoozeMaxTimes = snoozeMaxTimes;
    }

    public int getCurrentSnoozeTimes() {
        return currentSnoozeTimes;
    }

    public void setCurrentSnoozeTimes(int currentSnoozeTimes) {
        this.currentSnoozeTimes = currentSnoozeTimes;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Returns the live list, so callers such as the settings adapter edit the reminder in place.
     */
    public ArrayList<ReminderTime> getRemindTimeList() {
        return remindTimeList;
    }

    /**
     * A deep copy: the time list and its entries are new, so editing the clone leaves this one as
     * it was.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies the int and boolean fields but shares the list reference, which
            // the next line replaces.
            Reminder copy = (Reminder) super.clone();
            copy.remindTimeList = new ArrayList<>();
            for (ReminderTime time : remindTimeList) {
                copy.remindTimeList.add(new ReminderTime(time.getHour(), time.getMinute()));
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Compares what the settings screen edits and what identifies the reminder; the running snooze
     * count is left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Reminder)) {
            return false;
        }
        Reminder other = (Reminder) o;
        // The drawable, title and button-text ids are not compared, so two reminders differing
        // only in those are equal.
        return nameId == other.nameId && notificationId == other.notificationId
                && remindMode == other.remindMode && snoozeMinutes == other.snoozeMinutes
                && snoozeMaxTimes == other.snoozeMaxTimes && open == other.open
                && remindTimeList.equals(other.remindTimeList);
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals compares, so equal reminders always have equal
        // hashes.
        return nameId * 31 + remindTimeList.hashCode();
    }

    /**
     * A time of day, hour 0-23 and minute 0-59.
     */
    public static class ReminderTime implements Serializable {
        private static final long serialVersionUID = 1L;

        private int hour;
        private int minute;

        public ReminderTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        @Override
        public boolean equals(Object o) {
            // Two times are equal when both hour and minute match.
            return o instanceof ReminderTime && ((ReminderTime) o).hour == hour && ((ReminderTime) o).minute == minute;
        }

        @Override
        public int hashCode() {
            // Minutes since midnight, for example 7:30 gives 450, which is distinct for every
            // valid hour and minute.
            return hour * 60 + minute;
        }
    }
}
