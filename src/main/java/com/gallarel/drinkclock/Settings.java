/*
 * Keeps the app's user settings in static fields. loadSettings fills most of them in one pass from
 * the PrefsManager preferences, and most setters update the field and then write one key back, so
 * getters read memory rather than disk. loadSettings must run before any getter, or the fields
 * hold Java defaults (0, false). dailyGoal, drankAmount, drankDays, mainActivityRunning and
 * longInactive live only in memory, and a few flags are read and written straight through
 * PrefsManager with no field. The day's drunk volume is summed in unit 0 from today's drinking
 * records and the cup catalogue, and converted to ounces on read when units are not metric.
 */
package com.gallarel.drinkclock;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SdkPrefs;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

public class Settings {

    private static int currentCapId;
    /**
     * Absolute epoch milliseconds, not a time of day; the defaults from loadSettings carry the
     * date on which they were computed.
     */
    private static long startReminderTime;
    private static long endReminderTime;
    private static long nextReminderTime;

    private static boolean reminder;
    private static int units;
    private static float weight;
    private static int gender;
    /**
     * Derived, not stored: loadSettings computes it from weight, gender and goalDrinkingDiffer.
     */
    private static float dailyGoal;
    /**
     * Offset added on top of the weight-based part of dailyGoal.
     */
    private static float goalDrinkingDiffer;
    private static int reminderType;
    private static long saveNotificationTypeTime;
    private static boolean reminderNotificationShown;
    private static boolean needOngoingNotify;
    private static boolean mainActivityRunning;
    private static boolean longInactive;
    private static int drankDays;
    private static int notificationSnoozeMinutes;
    private static int notificationSnoozeMaxTimes;
    private static int currentSnoozeTimes;
    private static long nextDrinkingTimeWithSnooze;
    private static int reminderStyle;

    /**
     * Today's total in unit 0, filled by computeDrankAmount and raised by addDrank; it is not
     * persisted, so it stays 0 until refreshDrankAmount or computeDrankAmount runs.
     */
    private static float drankAmount;

    public static boolean settingsGuideShown;
    public static long lastEnterAppMillis;

    /**
     * Each getInt, getLong, getFloat or getBoolean returns the given default when its key is
     * absent.
     */
    public static void loadSettings() {
        // longInactive comes from bbase, not from preferences, so each load refreshes it.
        longInactive = bbase.isLongInactive();
        currentCapId = PrefsManager.getInstance().getInt("current_cap_id", 0);
        // The default window is today 08:00:00 to 23:00:00; milliseconds are not cleared, so they
        // keep the current clock's value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        startReminderTime = PrefsManager.getInstance().getLong("start_reminder_time", cal.getTimeInMillis());
        // cal is reused, so the end default shares the start default's date, minutes and seconds;
        // only the hour changes.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        endReminderTime = PrefsManager.getInstance().getLong("end_reminder_time", cal.getTimeInMillis());
        needOngoingNotify = PrefsManager.getInstance().getBoolean("need_ongoing_notify", true);
        reminder = PrefsManager.getInstance().getBoolean("reminder", true);
        units = PrefsManager.getInstance().getInt("units", 0);
        weight = PrefsManager.getInstance().getFloat("weight", 50);
        // -1 means no gender was stored; any value other than 1 takes the 40-per-unit formula
        // below.
        gender = PrefsManager.getInstance().getInt("gender", -1);
        goalDrinkingDiffer = PrefsManager.getInstance().getFloat("goal_drinking_differ", 0.0f);
        // Worked: the defaults (weight 50, gender -1, offset 0) give 50 * 40 + 0 = 2000; weight
        // 60, gender 1 and offset 100 give 60 * 35 + 100 = 2200.
        dailyGoal = gender == 1 ? weight * 35 + goalDrinkingDiffer : weight * 40 + goalDrinkingDiffer;
        reminderType = PrefsManager.getInstance().getInt("reminider_type", 2);
        reminderStyle = PrefsManager.getInstance().getInt("reminder_style", 2);
        // An absent key defaults to the time of this load, not to 0.
        saveNotificationTypeTime = PrefsManager.getInstance().getLong("save_notification_type_time", System.currentTimeMillis());
        notificationSnoozeMinutes = PrefsManager.getInstance().getInt("notification_snooze_minutes", 5);
        notificationSnoozeMaxTimes = PrefsManager.getInstance().getInt("notification_snooze_max_times", 3);
        currentSnoozeTimes = PrefsManager.getInstance().getInt("current_snooze_times", 0);
        // 0 means no reminder time is stored.
        nextReminderTime = PrefsManager.getInstance().getLong("next_reminder_time", 0);
        nextDrinkingTimeWithSnooze = PrefsManager.getInstance().getLong("next_drinking_time_with_snooze", 0);
        settingsGuideShown = PrefsManager.getInstance().getBoolean("reminder_settings_guide", true);
        lastEnterAppMillis = PrefsManager.getInstance().getLong("last_enter_app_millis", System.currentTimeMillis());
    }

    public static int getCurrentCapId() {
        return currentCapId;
    }

    /**
     * Pattern shared by most setters: memory first, then a PrefsManager write whose disk part is
     * applied asynchronously.
     */
    public static void setCurrentCapId(int currentCapId) {
        Settings.currentCapId = currentCapId;
        PrefsManager.getInstance().putInt("current_cap_id", currentCapId);
    }


    public static long getStartReminderTime() {
        return startReminderTime;
    }

    public static void setStartReminderTime(long startReminderTime) {
        Settings.startReminderTime = startReminderTime;
        PrefsManager.getInstance().putLong("start_reminder_time", startReminderTime);
    }

    public static long getEndReminderTime() {
        return endReminderTime;
    }

    public static void setEndReminderTime(long endReminderTime) {
        Settings.endReminderTime = endReminderTime;
        PrefsManager.getInstance().putLong("end_reminder_time", endReminderTime);
    }

    public static long getNextReminderTime() {
        return nextReminderTime;
    }

    public static void setNextReminderTime(long nextReminderTime) {
        Settings.nextReminderTime = nextReminderTime;
        PrefsManager.getInstance().putLong("next_reminder_time", nextReminderTime);
    }

    public static boolean isReminder() {
        return reminder;
    }

    public static void setReminder(boolean reminder) {
        Settings.reminder = reminder;
        PrefsManager.getInstance().putBoolean("reminder", reminder);
    }

    public static int getUnits() {
        return units;
    }

    public static void setUnits(int units) {
        Settings.units = units;
        PrefsManager.getInstance().putInt("units", units);
    }

    public static float getWeight() {
        return weight;
    }

    public static void setWeight(float weight) {
        Settings.weight = weight;
        PrefsManager.getInstance().putFloat("weight", weight);
    }

    public static int getGender() {
        return gender;
    }

    public static void setGender(int gender) {
        Settings.gender = gender;
        PrefsManager.getInstance().putInt("gender", gender);
    }

    public static float getDailyGoal() {
        return dailyGoal;
    }

    /**
     * Memory only: the next loadSettings replaces this with the value derived from weight, gender
     * and goalDrinkingDiffer.
     */
    public static void setDailyGoal(float dailyGoal) {
        Settings.dailyGoal = dailyGoal;
    }

    public static float getGoalDrinkingDiffer() {
        return goalDrinkingDiffer;
    }

    /**
     * Stores the offset only; dailyGoal keeps its current value until setDailyGoal or loadSettings
     * sets it.
     */
    public static void setGoalDrinkingDiffer(float goalDrinkingDiffer) {
        Settings.goalDrinkingDiffer = goalDrinkingDiffer;
        PrefsManager.getInstance().putFloat("goal_drinking_differ", goalDrinkingDiffer);
    }

    /**
     * Read from preferences on every call, with no cached field; true until setFirstClickAdd
     * stores false.
     */
    public static boolean isFirstClickAdd() {
        return PrefsManager.getInstance().getBoolean("first_click_add", true);
    }

    public static void setFirstClickAdd(boolean firstClickAdd) {
        PrefsManager.getInstance().putBoolean("first_click_add", firstClickAdd);
    }

    public static int getReminderType() {
        return reminderType;
    }

    public static void setReminderType(int reminderType) {
        Settings.reminderType = reminderType;
        // The key must stay identical to the one loadSettings reads, spelling included.
        PrefsManager.getInstance().putInt("reminider_type", reminderType);
    }

    public static void setFirstShowGuide(boolean firstShowGuide) {
        PrefsManager.getInstance().putBoolean("first_show_guide", firstShowGuide);
    }

    public static long getSaveNotificationTypeTime() {
        return saveNotificationTypeTime;
    }

    public static void setSaveNotificationTypeTime(long saveNotificationTypeTime) {
        Settings.saveNotificationTypeTime = saveNotificationTypeTime;
        PrefsManager.getInstance().putLong("save_notification_type_time", saveNotificationTypeTime);
    }

    /**
     * Rebuilds the total from today's records in StoreHub; use it after records change by any path
     * other than addDrank.
     */
    public static void refreshDrankAmount() {
        drankAmount = 0;
        computeDrankAmount(StoreHub.getInstance().getDrinkingStore().getTodayDrinkings());
    }

    /**
     * Resets, then adds capacity in unit 0 times drankPercent for each record. A null or empty
     * list leaves 0, and a record whose cup CupManager cannot find adds nothing. Example: a 250
     * cup at 0.5 plus a 300 cup at 1.0 gives 125 + 300 = 425.
     */
    public static void computeDrankAmount(List<DwDrinking> drankings) {
        drankAmount = 0;
        if (drankings != null && drankings.size() > 0) {
            for (DwDrinking drinking : drankings) {
                DwCup cup = CupManager.getInstance().getCup(drinking.getCupId());
                if (cup != null) {
                    drankAmount += cup.getCapacity(0) * drinking.getDrankPercent();
                }
            }
        }
    }

    public static float getDrankAmount() {
        // Converts only on read: the stored total stays in unit 0, so switching units needs no
        // recomputation.
        return isMetric() ? drankAmount : VolumeUnits.mlToOz(drankAmount);
    }

    /**
     * Incremental update that skips StoreHub; cup must be non-null because getCapacity is called
     * on it.
     */
    public static void addDrank(DwCup cup, float percent) {
        drankAmount += cup.getCapacity(0) * percent;
    }

    public static boolean isShowDailyFillDialog() {
        return PrefsManager.getInstance().getBoolean("show_daily_fill_dialog", true);
    }

    public static void setShowDailyFillDialog(boolean showDailyFillDialog) {
        PrefsManager.getInstance().putBoolean("show_daily_fill_dialog", showDailyFillDialog);
    }

    public static boolean isHadRated() {
        return PrefsManager.getInstance().getBoolean("had_rated", false);
    }

    public static void setHadRated(boolean hadRated) {
        PrefsManager.getInstance().putBoolean("had_rated", hadRated);
    }

    public static void setReminderNotificationShown(Boolean reminderNotificationShown) {
        Settings.reminderNotificationShown = reminderNotificationShown;
        PrefsManager.getInstance().putBoolean("is_show_reminder_notification_time", reminderNotificationShown);
    }

    public static boolean isNeedOngoingNotify() {
        return needOngoingNotify;
    }

    public static void setNeedOngoingNotify(boolean needOngoingNotify) {
        Settings.needOngoingNotify = needOngoingNotify;
        PrefsManager.getInstance().putBoolean("need_ongoing_notify", needOngoingNotify);
    }

    public static boolean isMainActivityRunning() {
        return mainActivityRunning;
    }

    /**
     * Memory only; it starts false on each process start.
     */
    public static void setMainActivityRunning(Boolean mainActivityRunning) {
        Settings.mainActivityRunning = mainActivityRunning;
    }

    public static boolean isLongInactive() {
        return longInactive;
    }

    /**
     * Memory only. loadSettings overwrites it from bbase.isLongInactive().
     */
    public static void setLongInactive(boolean longInactive) {
        Settings.longInactive = longInactive;
    }

    /**
     * 0 when no time has been stored.
     */
    public static long getLastRecordNotifyOpenPv() {
        return PrefsManager.getInstance().getLong("lasttime_record_notify_open_pv", 0);
    }

    public static void setLastRecordNotifyOpenPv(long time) {
        PrefsManager.getInstance().putLong("lasttime_record_notify_open_pv", time);
    }

    /**
     * Only units 0 counts as metric; every other value is treated as ounces.
     */
    public static boolean isMetric() {
        return getUnits() == 0;
    }

    public static void setDrankDays(int drankDays) {
        // Memory only; 0 until a caller sets it.
        Settings.drankDays = drankDays;
    }

    public static int getDrankDays() {
        return drankDays;
    }

    public static boolean isMainActivityLongAbsent() {
        long last = PrefsManager.getInstance().getLong("last_main_activity_start_time", 0);
        // Three days is 259,200,000 ms, which still fits in int. Returns false when the key was
        // never stored (0). MainActivity writes that key through SdkPrefs, on the same file.
        return last != 0 && System.currentTimeMillis() - last > 3 * 24 * 60 * 60 * 1000;
    }

    public static int getNotificationSnoozeMinutes() {
        return notificationSnoozeMinutes;
    }

    /**
     * Stored through SdkPrefs, which writes the same "settings" file that loadSettings reads.
     */
    public static void setNotificationSnoozeMinutes(int notificationSnoozeMinutes) {
        Settings.notificationSnoozeMinutes = notificationSnoozeMinutes;
        SdkPrefs.getInstance().putInt("notification_snooze_minutes", notificationSnoozeMinutes);
    }

    public static int getCurrentSnoozeTimes() {
        return currentSnoozeTimes;
    }

    public static void setCurrentSnoozeTimes(int snoozeTimes) {
        currentSnoozeTimes = snoozeTimes;
        PrefsManager.getInstance().putInt("current_snooze_times", snoozeTimes);
    }

    public static int getNotificationSnoozeMaxTimes() {
        return notificationSnoozeMaxTimes;
    }

    public static void setNotificationSnoozeMaxTimes(int notificationSnoozeMaxTimes) {
        Settings.notificationSnoozeMaxTimes = notificationSnoozeMaxTimes;
        PrefsManager.getInstance().putInt("notification_snooze_max_times", notificationSnoozeMaxTimes);
    }

    public static long getNextDrinkingTimeWithSnooze() {
        return nextDrinkingTimeWithSnooze;
    }

    /**
     * The event is posted after the field changes, so its subscribers read the new value.
     */
    public static void setNextDrinkingTimeWithSnooze(long nextDrinkingTimeWithSnooze) {
        Settings.nextDrinkingTimeWithSnooze = nextDrinkingTimeWithSnooze;
        PrefsManager.getInstance().putLong("next_drinking_time_with_snooze", Settings.nextDrinkingTimeWithSnooze);
        EventBus.getDefault().post(new TextItem("reminder_time_with_snooze_changed"));
    }

    public static int getReminderStyle() {
        return reminderStyle;
    }

    public static void setReminderStyle(int reminderStyle) {
        Settings.reminderStyle = reminderStyle;
        PrefsManager.getInstance().putInt("reminder_style", reminderStyle);
    }

    public static void setSettingsGuideShown(boolean settingsGuideShown) {
        Settings.settingsGuideShown = settingsGuideShown;
        PrefsManager.getInstance().putBoolean("reminder_settings_guide", false);
    }

    public static boolean isSettingsGuideShown() {
        return settingsGuideShown;
    }

    public static long getLastEnterAppMillis() {
        return lastEnterAppMillis;
    }

    public static void setLastEnterAppMillis(long lastEnterAppMillis) {
        Settings.lastEnterAppMillis = lastEnterAppMillis;
        PrefsManager.getInstance().putLong("last_enter_app_millis", lastEnterAppMillis);
    }
}
