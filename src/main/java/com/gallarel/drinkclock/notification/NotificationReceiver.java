/*
 * Handles every broadcast the drink reminders send: the hourly alarm, the buttons on its
 * notification, and the per-reminder alarms and their buttons, dispatching on the intent action.
 * When the hourly alarm fires, startup loading runs, the hour and ongoing notifications are posted
 * if the reminder type and the drinking pace allow it, and NotificationScheduler arms the next
 * alarm. The other actions open the app, snooze, cancel notifications and record usage. Reminder
 * actions carry a list position into ReminderStore, which is checked against the list's size
 * before use. getDayProgress turns the stored reminder window into the pace fraction that both
 * classes compare with today's amount.
 */
package com.gallarel.drinkclock.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.LaunchActivity;
import com.gallarel.drinkclock.MainActivity;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.DailyRecorder;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.refactoring.app.task.StartupTask;
import com.gallarel.drinkclock.shortcut.AliasComponentUtils;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = NotificationReceiver.class.getSimpleName();
    /**
     * Set at the start of each onReceive so that showPopupIfNeeded can post notifications with the
     * context of the latest broadcast.
     */
    private Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        this.context = context;

        // An action that matches no case falls through the switch and does nothing.
        switch (intent.getAction()) {
            case "action_reminder":
                // A process woken by the alarm has not loaded the cups and today's drinks yet.
                new StartupTask().run();
                // Runs after the startup task, because the pace test inside needs today's amount
                // to be loaded.
                showPopupIfNeeded();
                boolean fromSnooze = intent.getBooleanExtra("from_snooze", false);
                // A regular firing starts a fresh snooze budget for the new hour, while a snoozed
                // firing keeps its count so that nextSnoozeTime can stop at the maximum.
                if (!fromSnooze) {
                    Settings.setCurrentSnoozeTimes(0);
                }
                // Arms the next regular hourly alarm in the single alarm slot, which replaces any
                // snooze that led to this firing.
                NotificationScheduler.scheduleNextAlarm(context);
                break;
            case "action_snooze":
                // When the snooze budget is spent, or the snoozed time would leave the window or
                // not come before the next regular firing, scheduleSnooze arms the next regular
                // alarm instead; the hour notification is removed in either case.
                NotificationScheduler.scheduleSnooze(context);
                NotificationScheduler.cancelHourNotification(context);
                bbase.usage().record("/APP/NOTIFY_CLICK_SNOOZE_PV", UserPropertyHelper.getUserPropertyName());
                DailyRecorder.recordDaily("/APP/NOTIFY_CLICK_SNOOZE_UV");
                break;
            case "action_notify_hour_click":
                bbase.usage().record("/APP/NOTIFY_CLICK", UserPropertyHelper.getUserPropertyName());
                openAppAndCancel(context);
                break;
            case "action_ongoing_notify_click":
                // Tapping the ongoing notification only opens the app and leaves every
                // notification in place.
                openApp(context);
                break;
            case "action_got_it":
                bbase.usage().record("/APP/NOTIFY_CLICK_GOT_IT_PV", UserPropertyHelper.getUserPropertyName());
                DailyRecorder.recordDaily("/APP/NOTIFY_CLICK_GOT_IT_UV");
                openAppAndCancel(context);
                break;
            case "action_other_reminder":
                // A missing extra gives -1, and the bounds check below drops it along with any
                // position at or past the list's current size.
                int position = intent.getIntExtra("extra_reminder_position", -1);
                if (position >= 0 && position < ReminderStore.getInstance().getReminders().size()) {
                    Reminder reminder = ReminderStore.getInstance().getReminder(position);
                    // A regular firing restores the reminder's full snooze budget.
                    reminder.setCurrentSnoozeTimes(0);
                    bbase.usage().record(String.format("/APP/REMINDER_SETTINGS_NOTI_COUNT_%s", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                    NotificationScheduler.showReminderNotification(context, reminder);
                    NotificationScheduler.scheduleReminder(context, reminder);
                }
                break;
            case "action_other_reminder_snooze":
                // A snoozed firing shows the notification and re-arms the alarm like a regular one
                // but keeps the snooze count, so later snoozes still count toward the reminder's
                // maximum.
                position = intent.getIntExtra("extra_reminder_position", -1);
                if (position >= 0 && position < ReminderStore.getInstance().getReminders().size()) {
                    Reminder reminder = ReminderStore.getInstance().getReminder(position);
                    bbase.usage().record(String.format("/APP/REMINDER_SETTINGS_NOTI_COUNT_%s", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                    NotificationScheduler.showReminderNotification(context, reminder);
                    NotificationScheduler.scheduleReminder(context, reminder);
                }
                break;
            case "action_other_reminder_click":
                // cancel the reminder notification and record the click
                position = intent.getIntExtra("extra_reminder_position", -1);
                if (position >= 0 && position < ReminderStore.getInstance().getReminders().size()) {
                    Reminder reminder = ReminderStore.getInstance().getReminder(position);
                    NotificationScheduler.cancelNotification(context, reminder.getNotificationId());
                    bbase.usage().record(String.format("/APP/REMINDER_SETTINGS_NOTI_CLICK_%s", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                }
                break;
            case "action_other_reminder_got_it_click":
                position = intent.getIntExtra("extra_reminder_position", -1);
                if (position >= 0 && position < ReminderStore.getInstance().getReminders().size()) {
                    Reminder reminder = ReminderStore.getInstance().getReminder(position);
                    bbase.usage().record(String.format("/APP/REMINDER_SETTINGS_NOTI_GOT_IT_%s_PV", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                    NotificationScheduler.cancelNotification(context, reminder.getNotificationId());
                    DailyRecorder.recordDailyWithValue(String.format("/APP/REMINDER_SETTINGS_NOTI_GOT_IT_%s_UV", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                }
                break;
            case "action_other_reminder_snooze_click":
                position = intent.getIntExtra("extra_reminder_position", -1);
                if (position >= 0 && position < ReminderStore.getInstance().getReminders().size()) {
                    Reminder reminder = ReminderStore.getInstance().getReminder(position);
                    bbase.usage().record(String.format("/APP/REMINDER_SETTINGS_NOTI_SNOOZE_%s_PV", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                    DailyRecorder.recordDailyWithValue(String.format("/APP/REMINDER_SETTINGS_NOTI_SNOOZE_%s_UV", ReminderStore.getInstance().getReminderTag(reminder)), UserPropertyHelper.getUserPropertyName());
                    // The count is raised before scheduleSnoozeReminder compares it with the
                    // maximum; with a maximum of 3, the first three snooze clicks arm an alarm and
                    // the fourth arms nothing until a regular firing resets the count.
                    reminder.setCurrentSnoozeTimes(reminder.getCurrentSnoozeTimes() + 1);
                    NotificationScheduler.scheduleSnoozeReminder(context, reminder);
                    // The notification is removed whether or not a snooze alarm was armed.
                    NotificationScheduler.cancelNotification(context, reminder.getNotificationId());
                }
                break;
        }
    }

    private void openAppAndCancel(Context context) {
        // The hour notification is removed after the app is opened.
        openApp(context);
        NotificationScheduler.cancelHourNotification(context);
    }

    private void openApp(Context context) {
        // Without the running flag the app opens through LaunchActivity, and with it straight to
        // MainActivity.
        if (!Settings.isMainActivityRunning()) {
            LaunchActivity.start(context);
        } else {
            MainActivity.start(context);
        }
    }

    private void showPopupIfNeeded() {
        boolean reminderOpen, goalReached, mainActivityVaildLaunch;
        reminderOpen = Settings.isReminder();
        // True when today's amount is above what the pace expects by now. For example, a goal of
        // 2000 at progress 0.5 expects 1000, so 1200 drunk sets this and type 1 stays silent.
        goalReached = getDayProgress() * VolumeUnits.getDailyGoalInUnit() < Settings.getDrankAmount();
        // The notifications are allowed while MainActivity has not been absent long, or, after a
        // long absence, while the alias launch component is still enabled.
        mainActivityVaildLaunch = !Settings.isMainActivityLongAbsent() || !AliasComponentUtils.isComponentDisabled(bbase.app(), AliasComponentUtils.getAliasLaunchComponent(bbase.app()));
        // Type 1 notifies only while the drinker is behind pace, type 2 notifies whatever the
        // amount, and any other type shows nothing.
        switch (Settings.getReminderType()) {
            case 1:
                if (reminderOpen && !goalReached && mainActivityVaildLaunch) {
                    // A failure while posting is printed and swallowed, so onReceive still goes on
                    // to reset the snooze count and arm the next alarm.
                    try {
                        bbase.usage().record("/APP/POPUP_SHOULD_SHOW", UserPropertyHelper.getUserPropertyName());
                        NotificationScheduler.showHourNotification(context);
                        NotificationScheduler.showOngoingNotification(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (reminderOpen && mainActivityVaildLaunch) {
                    try {
                        bbase.usage().record("/APP/POPUP_SHOULD_SHOW", UserPropertyHelper.getUserPropertyName());
                        NotificationScheduler.showHourNotification(context);
                        NotificationScheduler.showOngoingNotification(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fraction of the reminder window that has passed, from 0 to 1. For example, with a window of
     * 09:00 to 21:00, 15:00 gives 6 h / 12 h = 0.5. Start and end keep their stored hour and
     * minute but take today's date, as in NotificationScheduler.
     */
    public static float getDayProgress() {
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        Calendar calCur = Calendar.getInstance();
        calStart.setTimeInMillis(Settings.getStartReminderTime());
        // Only the date fields are replaced; the hour, minute and seconds stay those of the stored
        // time.
        calStart.set(calCur.get(Calendar.YEAR), calCur.get(Calendar.MONTH), calCur.get(Calendar.DAY_OF_MONTH));
        calEnd.setTimeInMillis(Settings.getEndReminderTime());
        calEnd.set(calCur.get(Calendar.YEAR), calCur.get(Calendar.MONTH), calCur.get(Calendar.DAY_OF_MONTH));
        // A start later than the end means the window crosses midnight: before the end it began
        // yesterday, otherwise it ends tomorrow.
        if (calStart.after(calEnd)) {
            if (calCur.before(calEnd)) {
                calStart.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                calEnd.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        long start = calStart.getTimeInMillis();
        long end = calEnd.getTimeInMillis();
        // For a window that crosses midnight, 22:00 to 06:00, at 02:00 the start moves to
        // yesterday's 22:00, giving 4 h / 8 h = 0.5.
        float progress = (calCur.getTimeInMillis() - start) * 1.f / (end - start);
        // Outside the window the result is 1, not 0. At 08:00 with a 09:00 to 21:00 window, -1 h /
        // 12 h is about -0.08, which is returned as 1, so the type 1 pace test then expects the
        // full goal.
        if (progress > 1.f || progress < 0.f) {
            progress = 1.f;
        }
        return progress;
    }
}
