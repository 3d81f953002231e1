/*
 * Builds the app's notifications and arms the AlarmManager alarms that send broadcasts back to
 * NotificationReceiver. The hourly reminder has a single alarm slot, keyed by request code 201738
 * and one action, so arming either a regular or a snoozed firing replaces whatever was pending.
 * Its times come from the stored start and end of the daily window, which are moved onto today's
 * date and shifted by a day when the window crosses midnight. Settings holds both the next regular
 * time and the next time including snooze, and a difference between the two is how a pending
 * snooze is recognised later. Each per-reminder alarm is keyed by the reminder's notification id
 * and its action, and fires at the earliest upcoming time of day in the reminder's list.
 */
package com.gallarel.drinkclock.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.MainActivity;
import com.gallarel.drinkclock.OngoingNotifyConstants;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.home.DrinkingAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationScheduler {
    private static final String LOG_TAG = NotificationScheduler.class.getSimpleName();

    /**
     * The ongoing notification, id 2135: today's amount against the goal in the current unit and
     * the next drinking time as home's reminder row shows it. A tap opens the app as the hour
     * notification's does, and its close action opens the settings tab, where it is switched off.
     * While that setting is off, it is removed instead.
     */
    public static void showOngoingNotification(Context context) {
        if (!Settings.isNeedOngoingNotify()) {
            cancelNotification(context, 2135);
            return;
        }
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_ongoing_notify_click");
        // The tap and the close action share request code 2135, but one is a broadcast and the
        // other an activity, so they remain separate PendingIntents; FLAG_UPDATE_CURRENT keeps
        // each of them current across repeated posts.
        PendingIntent notIntent = PendingIntent.getBroadcast(context, 2135, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent closeIntent = new Intent(context, MainActivity.class);
        closeIntent.putExtra("from", OngoingNotifyConstants.CLOSE_CLICK_ACTION);
        PendingIntent clIntent = PendingIntent.getActivity(context, 2135, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A null result leaves the notification with no content text, showing only the amount
        // title.
        String nextTime = DrinkingAdapter.formatNextDrinkingTime(new SimpleDateFormat("HH:mm", Locale.getDefault()));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                .setSmallIcon(R.mipmap.icon_status).setContentIntent(notIntent)
                .setContentTitle(context.getString(R.string.ongoing_notify_amount,
                        FloatFormatter.formatDecimal(Settings.getDrankAmount()),
                        FloatFormatter.formatDecimal(VolumeUnits.getDailyGoalInUnit()),
                        context.getString(VolumeUnits.getUnitLabelRes())))
                .setContentText(nextTime == null ? null : context.getString(R.string.ongoing_notify_next, nextTime))
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notification_action,
                        context.getString(R.string.ongoing_notify_close), clIntent).build())
                .setOngoing(true);
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Posting again under id 2135 replaces the previous ongoing notification in place,
            // which is how a changed amount or next time reaches it.
            manager.notify(2135, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The app-opened hook (MainActivity.onStart): a new window may have ended "no reminder today",
     * so the type is brought up to date and the hourly alarm armed by it.
     */
    public static void onMainActivityStart(Context context) {
        // The type must be brought up to date before rescheduleByMode reads it.
        adjustReminderWindow();
        rescheduleByMode(context);
    }

    public static void cancelSnoozeNotification(Context context) {
        cancelNotification(context, 2133);
    }

    public static void showHourNotification(Context context) {
        // only within three days after the app was last opened
        if (System.currentTimeMillis() - Settings.getLastEnterAppMillis() > 259200000L) {
            return;
        }
        bbase.usage().record("/APP/HOUR_NOTIFY_SHOW", UserPropertyHelper.getUserPropertyName());
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_notify_hour_click");
        // The body tap, got it and snooze buttons use request codes 2130, 2132 and 2131 with their
        // own actions; the snooze button uses FLAG_CANCEL_CURRENT, so each post replaces its
        // PendingIntent instead of updating it.
        PendingIntent notIntent = PendingIntent.getBroadcast(context, 2130, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent gotitIntent = new Intent(context, NotificationReceiver.class);
        gotitIntent.setAction("action_got_it");
        PendingIntent itIntent = PendingIntent.getBroadcast(context, 2132, gotitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent snoozeIntent = new Intent(context, NotificationReceiver.class);
        snoozeIntent.setAction("action_snooze");
        PendingIntent snIntent = PendingIntent.getBroadcast(context, 2131, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The text shows the percent of the goal and the amount still to drink, each rounded to no
        // decimals and trimmed of its width padding. For example, 750 of 2000 gives "38" (37.5
        // rounded half up) and "1250", and once the amount reaches the goal the amount left shows
        // 0.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                .setSmallIcon(R.mipmap.icon_status).setContentIntent(notIntent)
                .setContentTitle(context.getString(R.string.noti_remind_title))
                .setContentText(context.getString(R.string.noti_remind_content,
                        String.format(Locale.getDefault(), "%5.0f", Settings.getDrankAmount() / VolumeUnits.getDailyGoalInUnit() * 100.f).trim(),
                        "%",
                        String.format(Locale.getDefault(), "%6.0f", VolumeUnits.getDailyGoalInUnit() > Settings.getDrankAmount() ? (VolumeUnits.getDailyGoalInUnit() - Settings.getDrankAmount()) : 0).trim(),
                        context.getString(VolumeUnits.getUnitLabelRes())))
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notification_action,
                        context.getString(R.string.noti_remind_action_positive), itIntent).build())
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notification_action,
                        context.getString(R.string.noti_remind_action_negative), snIntent).build())
                .setAutoCancel(true);
        // Style 0 vibrates, style 1 plays the bundled water sound, and any other style does both.
        if (Settings.getReminderStyle() == 0) {
            mBuilder.setVibrate(new long[]{0, 200, 100, 200, 100, 200});
        } else if (Settings.getReminderStyle() == 1) {
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.water));
        } else {
            mBuilder.setVibrate(new long[]{0, 200, 100, 200, 100, 200});
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.water));
        }
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Posted under 2134, the id that cancelHourNotification removes; NOTIFY_SHOW is
            // recorded only when posting did not throw.
            manager.notify(2134, mBuilder.build());
            bbase.usage().record("/APP/NOTIFY_SHOW", UserPropertyHelper.getUserPropertyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void cancelHourNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(2134);
    }

    /**
     * Switches the reminder type to 2, and reminders back on, once a new reminder window has begun
     * since the type was last saved, that is, the save time lies before the current window's start
     * and now lies after it. Start and end keep their stored hour and minute but take today's date.
     */
    public static void adjustReminderWindow() {
        Calendar calNow = Calendar.getInstance();
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(Settings.getStartReminderTime());
        calStart.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DAY_OF_MONTH));
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(Settings.getEndReminderTime());
        calEnd.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DAY_OF_MONTH));
        Calendar calSave = Calendar.getInstance();
        calSave.setTimeInMillis(Settings.getSaveNotificationTypeTime());
        // For a same-day window, the window must have started today, and the last save must come
        // before that start.
        if (calStart.before(calEnd)) {
            if (calSave.before(calStart) && calNow.after(calStart)) {
                Settings.setReminderType(2);
                Settings.setReminder(true);
            }
        } else {
            // For a window crossing midnight, before its end the window began yesterday, so now is
            // already past that start and only the save time is compared. For example, with 22:00
            // to 06:00 at 02:00, a type saved at 21:00 the previous day lies before yesterday's
            // 22:00 and switches the type.
            if (calNow.before(calEnd)) {
                calStart.add(Calendar.DAY_OF_MONTH, -1);
                if (calSave.before(calStart)) {
                    Settings.setReminderType(2);
                    Settings.setReminder(true);
                }
            } else {
                // After the crossing window's end, the window that starts today is checked; the
                // end is moved to tomorrow, but only the start is compared.
                calEnd.add(Calendar.DAY_OF_MONTH, 1);
                if (calNow.after(calStart) && calSave.before(calStart)) {
                    Settings.setReminderType(2);
                    Settings.setReminder(true);
                }
            }
        }
    }

    /**
     * Returns the next hourly reminder time. It is the window start while that is still ahead,
     * tomorrow's start once the window is over, and inside the window the next time whose minute
     * matches the start's minute. For example, with a window of 09:30 to 21:30, at 14:45 that
     * minute has passed so the hour moves on and the result is 15:30; at 14:10 the result is
     * 14:30; and at 21:40 it is tomorrow's 09:30.
     */
    public static Calendar computeNextAlarmTime() {
        // Runs first and may change the stored reminder type and reminder flag as a side effect of
        // any call.
        adjustReminderWindow();
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        time.setTimeInMillis(Settings.getStartReminderTime());
        time.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        end.setTimeInMillis(Settings.getEndReminderTime());
        end.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (time.after(end)) {
            if (now.before(end)) {
                time.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        if (now.before(time)) {
            //do nothing, time is valued
        } else if (now.after(end)) {
            // Past the end the window is over for today, so the alarm goes to the start one day
            // later.
            time.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            if (now.get(Calendar.MINUTE) >= time.get(Calendar.MINUTE)) {
                now.add(Calendar.HOUR_OF_DAY, 1);
            }
            // Now keeps its own seconds and milliseconds, so the slot falls on the start's minute
            // but at the current second.
            now.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            // A slot that is not before the end is not used, and the alarm moves to the next day's
            // start instead.
            if (now.before(end)) {
                time = now;
            } else {
                time.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return time;
    }

    /**
     * Returns the snoozed alarm time, which is now plus the snooze minutes. It returns null when
     * the count has reached the maximum, or when the snoozed time would fall outside the window or
     * not before the next regular alarm. The count is raised before the window checks, so a null
     * from those checks still uses up one snooze. For example, with a 10-minute snooze at 14:25
     * and the next regular alarm at 14:30, the snooze would be 14:35, which is not before 14:30,
     * so the result is null.
     */
    public static Calendar nextSnoozeTime() {
        int times = Settings.getCurrentSnoozeTimes();
        if (times < Settings.getNotificationSnoozeMaxTimes()) {
            Settings.setCurrentSnoozeTimes(times + 1);
        } else {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        time.setTimeInMillis(Settings.getStartReminderTime());
        time.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        end.setTimeInMillis(Settings.getEndReminderTime());
        end.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (time.after(end)) {
            if (now.before(end)) {
                time.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        now.add(Calendar.MINUTE, Settings.getNotificationSnoozeMinutes());
        // computeNextAlarmTime works from the current time, not the snoozed one, and runs
        // adjustReminderWindow again.
        if (now.after(time) && now.before(end) && now.before(computeNextAlarmTime())) {
            return now;
        } else {
            return null;
        }
    }

    public static void scheduleNextAlarm(Context context) {
        cancelReminderAlarm(context);
        Calendar time = computeNextAlarmTime();
        // Storing the same value in both fields marks that no snooze is pending, which
        // scheduleStoredAlarm depends on.
        Settings.setNextReminderTime(time.getTimeInMillis());
        Settings.setNextDrinkingTimeWithSnooze(time.getTimeInMillis());
        showOngoingNotification(context);
        scheduleReminderAlarm(context, time.getTimeInMillis(), false);
    }

    public static void scheduleSnooze(Context context) {
        Calendar time = nextSnoozeTime();
        if (time != null) {
            // Only the time with snooze is stored, so it now differs from the next regular time;
            // when there is no snooze time, scheduleNextAlarm sets the two equal again.
            Settings.setNextDrinkingTimeWithSnooze(time.getTimeInMillis());
            showOngoingNotification(context);
            scheduleReminderAlarm(context, time.getTimeInMillis(), true);
        } else {
            scheduleNextAlarm(context);
        }
    }

    public static void rescheduleByMode(Context context) {
        // Type 0 cancels the hourly alarm, type 1 arms it only while today's amount is below what
        // the pace expects, and type 2 arms it whatever the amount; case 2 runs on into default,
        // which only breaks.
        switch (Settings.getReminderType()) {
            case 0:
                cancelReminderAlarm(context);
                break;
            case 1:
                // For example, a goal of 2000 at progress 0.5 expects 1000, so with 800 drunk the
                // alarm is armed and with 1000 or more it is cancelled.
                if (NotificationReceiver.getDayProgress() * VolumeUnits.getDailyGoalInUnit() > Settings.getDrankAmount()) {
                    scheduleStoredAlarm(context);
                } else {
                    cancelReminderAlarm(context);
                }
                break;
            case 2:
                scheduleStoredAlarm(context);
            default:
                break;
        }
        // Every drink recorded, edited or deleted comes here, whichever branch armed or cancelled
        // the alarm: the ongoing notification shows the new amount.
        showOngoingNotification(context);
    }

    /**
     * Re-arms a pending snooze when one is stored and still ahead, and otherwise computes the
     * regular alarm again. For example, with the next regular time at 15:30 and a snooze at 15:10,
     * at 15:05 the 15:10 snooze is re-armed; at 15:20 the snooze time has passed, so 15:30 is
     * computed anew.
     */
    private static void scheduleStoredAlarm(Context context) {
        long time = Settings.getNextReminderTime();
        long timeWithSnooze = Settings.getNextDrinkingTimeWithSnooze();
        if (timeWithSnooze > System.currentTimeMillis() && time != timeWithSnooze) {
            scheduleReminderAlarm(context, timeWithSnooze, true);
        } else {
            scheduleNextAlarm(context);
        }
    }

    public static void scheduleReminderAlarm(Context context, long timeInMillis, boolean isSnooze) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_reminder");
        intent.putExtra("from_snooze", isSnooze);
        // Regular and snoozed firings share request code 201738 and the same action, so they form
        // one PendingIntent and setting either one replaces the pending alarm; FLAG_UPDATE_CURRENT
        // writes the new from_snooze extra into it.
        setAlarm(context, timeInMillis, PendingIntent.getBroadcast(context, 201738, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelReminderAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_reminder");
        // Extras take no part in PendingIntent matching, so this intent without from_snooze still
        // matches the alarm that scheduleReminderAlarm armed.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 201738, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(contentIntent);
    }

    public static void setAlarm(Context context, long timeInMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set may deliver late, so setExact keeps the chosen minute; on earlier
        // versions set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    /**
     * A reminder's regular and snoozed alarms share its notification id as request code but differ
     * in action, so each needs its own cancel; the position extra does not affect the match.
     */
    public static void cancelReminderAlarms(Context context, Reminder reminder) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_other_reminder");
        intent.putExtra("extra_reminder_position", ReminderStore.getInstance().indexOfReminder(reminder));
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, reminder.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(contentIntent);
        Intent intent2 = new Intent(context, NotificationReceiver.class);
        intent2.setAction("action_other_reminder_snooze");
        intent2.putExtra("extra_reminder_position", ReminderStore.getInstance().indexOfReminder(reminder));
        PendingIntent contentIntent2 = PendingIntent.getBroadcast(context, reminder.getNotificationId(), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(contentIntent2);
    }

    public static void showReminderNotification(Context context, Reminder reminder) {
        // Ends a "no reminder today" of an earlier window, which the flag below would carry on.
        adjustReminderWindow();
        // Nothing is shown while reminders are off globally, while this reminder is closed, or
        // when the app was last opened more than three days ago.
        if (!Settings.isReminder()) {
            return;
        }
        if (!reminder.isOpen()) {
            return;
        }
        if (System.currentTimeMillis() - Settings.getLastEnterAppMillis() > 259200000L) {
            return;
        }
        // The buttons carry the reminder's list position, which onReceive checks against the
        // list's size before use.
        int position = ReminderStore.getInstance().indexOfReminder(reminder);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_other_reminder_click");
        intent.putExtra("extra_reminder_position", position);
        // Request codes id+1, id+2 and id+3 give each button intent its own code, next to the id
        // itself that the reminder's alarms use.
        PendingIntent notIntent = PendingIntent.getBroadcast(context, reminder.getNotificationId() + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent gotitIntent = new Intent(context, NotificationReceiver.class);
        gotitIntent.setAction("action_other_reminder_got_it_click");
        gotitIntent.putExtra("extra_reminder_position", position);
        PendingIntent itIntent = PendingIntent.getBroadcast(context, reminder.getNotificationId() + 2, gotitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent snoozeIntent = new Intent(context, NotificationReceiver.class);
        snoozeIntent.setAction("action_other_reminder_snooze_click");
        snoozeIntent.putExtra("extra_reminder_position", position);
        PendingIntent snIntent = PendingIntent.getBroadcast(context, reminder.getNotificationId() + 3, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), reminder.getNotificationDrawableId()))
                .setSmallIcon(R.mipmap.icon_status).setContentIntent(notIntent)
                .setContentTitle(context.getString(reminder.getNotificationTitle()))
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notification_action,
                        context.getString(R.string.noti_remind_action_positive), itIntent).build())
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_notification_action,
                        context.getString(R.string.noti_remind_action_negative), snIntent).build())
                .setAutoCancel(true);
        // Mode 256 vibrates, 257 plays the water sound, and any other mode does both.
        if (reminder.getRemindMode() == 256) {
            mBuilder.setVibrate(new long[]{0, 200, 100, 200, 100, 200});
        } else if (reminder.getRemindMode() == 257) {
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.water));
        } else {
            mBuilder.setVibrate(new long[]{0, 200, 100, 200, 100, 200});
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.water));
        }
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Posted under the reminder's notification id, which is the id the click, got it and
            // snooze actions cancel.
            manager.notify(reminder.getNotificationId(), mBuilder.build());
            bbase.usage().record("/APP/NOTIFY_SHOW", UserPropertyHelper.getUserPropertyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleReminder(Context context, Reminder reminder) {
        if (reminder == null) {
            return;
        }
        Long time = nextReminderTime(reminder);
        // -1 means the reminder has no times in its list, so no alarm is set.
        if (time == -1) {
            return;
        }
        bbase.log(LOG_TAG, "Set " + context.getString(reminder.getNameId()) + " :::: " + TIME_FORMAT.format(new Date(time)));
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("action_other_reminder");
        intent.putExtra("extra_reminder_position", ReminderStore.getInstance().indexOfReminder(reminder));
        // Same request code and action as this reminder's pending regular alarm, so setting it
        // replaces that alarm.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, reminder.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(context, time, contentIntent);
    }

    /**
     * Maps each time of day to its next occurrence, either today or tomorrow, and returns the
     * earliest, or -1 for an empty list. For example, with 08:00, 12:00 and 20:00 at 13:00, the
     * candidates are today's 20:00, tomorrow's 08:00 and tomorrow's 12:00, so the result is 20:00
     * today.
     */
    private static Long nextReminderTime(Reminder reminder) {
        ArrayList<Reminder.ReminderTime> timeList = reminder.getRemindTimeList();
        List<Long> time = new ArrayList<>();
        for (Reminder.ReminderTime t : timeList) {
            time.add(timeToMillis(t));
        }
        Collections.sort(time);
        return time.size() > 0 ? time.get(0) : -1l;
    }

    /**
     * Milliseconds keep the current value, so a time in the current minute counts as past once its
     * second 0 has gone by; at 12:00:30 a 12:00 time gives tomorrow's 12:00.
     */
    private static long timeToMillis(Reminder.ReminderTime reminderTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, reminderTime.getHour());
        calendar.set(Calendar.MINUTE, reminderTime.getMinute());
        calendar.set(Calendar.SECOND, 0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Arms a snooze alarm the reminder's snooze minutes from now, unless the count is above the
     * maximum or the snoozed time would not come before the reminder's next regular time. For
     * example, a 10-minute snooze at 11:55 with a 12:00 time gives 12:05, which is not before
     * 12:00, so nothing is armed.
     */
    public static void scheduleSnoozeReminder(Context context, Reminder reminder) {
        if (reminder.getCurrentSnoozeTimes() > reminder.getSnoozeMaxTimes()) {
            return;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, reminder.getSnoozeMinutes());
            long snoozeTime = calendar.getTimeInMillis();
            Long nextTime = nextReminderTime(reminder);
            if (nextTime == -1) {
                return;
            }
            Calendar nextCalendar = Calendar.getInstance();
            nextCalendar.setTimeInMillis(nextTime);
            if (calendar.before(nextCalendar)) {
                Intent intent = new Intent(context, NotificationReceiver.class);
                intent.setAction("action_other_reminder_snooze");
                intent.putExtra("extra_reminder_position", ReminderStore.getInstance().indexOfReminder(reminder));
                // Its action differs from the regular alarm's, so under the same request code both
                // alarms can be pending at once.
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, reminder.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                bbase.log(LOG_TAG, "Snooze " + context.getString(reminder.getNameId()) + " :::: " + TIME_FORMAT.format(new Date(calendar.getTimeInMillis())));
                setAlarm(context, snoozeTime, contentIntent);
            }
        }
    }

    /**
     * A debug format
     */
    static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MMdd HHmm");
}
