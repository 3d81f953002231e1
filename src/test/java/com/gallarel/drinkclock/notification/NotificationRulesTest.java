/*
 * Checks the timing rules of NotificationScheduler and NotificationReceiver against a reminder
 * window placed relative to now: where the next hourly alarm falls inside and outside the window,
 * how snoozes are counted and refused, which reminder type keeps the hourly alarm, and how far
 * through its window the day is. Further tests cover a saved snooze across startProcess, an alarm
 * handled with nothing loaded, and custom reminders firing while type 0 is set. window, armed,
 * alarms and notifications come from ReminderTestBase.
 */
package com.gallarel.drinkclock.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.refactoring.app.task.StartupTask;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationRulesTest extends ReminderTestBase {
    private static final long MINUTE = 60_000L;

    @Test
    public void nextAlarmInsideTheWindowIsTheNextHourAtTheStartMinute() {
        long now = System.currentTimeMillis();
        // The window opened 90 min ago, so alarms fall at the start's minute of each hour. The
        // next one is the first such time after now, at most an hour ahead.
        window(now - 90 * MINUTE, now + 5 * HOUR);
        Calendar next = NotificationScheduler.computeNextAlarmTime();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(now - 90 * MINUTE);
        assertEquals(start.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
        assertTrue(next.getTimeInMillis() > now && next.getTimeInMillis() <= now + HOUR);
    }

    @Test
    public void nextAlarmOutsideTheWindowIsTheNextStart() {
        long now = System.currentTimeMillis();
        window(now + 2 * HOUR, now + 6 * HOUR);
        // A window that has not yet begun gives its start exactly. A window that ended two hours
        // ago gives its start 24 h later, on the next day.
        assertEquals(now + 2 * HOUR, NotificationScheduler.computeNextAlarmTime().getTimeInMillis());
        window(now - 6 * HOUR, now - 2 * HOUR);
        assertEquals(now - 6 * HOUR + 24 * HOUR, NotificationScheduler.computeNextAlarmTime().getTimeInMillis());
    }

    @Test
    public void snoozesCountUpToTheLimitAndNeverPassTheNextAlarm() {
        long now = System.currentTimeMillis();
        window(now - 30 * MINUTE, now + 5 * HOUR);
        // With a limit of 2 and 5 minutes each, the first two calls return a time (the first about
        // now + 5 min) and the third returns null, so each call counts one snooze.
        Settings.setNotificationSnoozeMaxTimes(2);
        Settings.setNotificationSnoozeMinutes(5);
        Calendar first = NotificationScheduler.nextSnoozeTime();
        assertNotNull(first);
        assertTrue(Math.abs(first.getTimeInMillis() - now - 5 * MINUTE) < MINUTE);
        assertNotNull(NotificationScheduler.nextSnoozeTime());
        assertNull(NotificationScheduler.nextSnoozeTime());

        // After the count is reset, a 45 min snooze would pass the next hourly alarm. That alarm
        // is only 30 min away, because the window opened at now − 30 min, so no snooze time is
        // given.
        Settings.setCurrentSnoozeTimes(0);
        Settings.setNotificationSnoozeMinutes(45);
        assertNull(NotificationScheduler.nextSnoozeTime());
    }

    @Test
    public void reminderTypeDecidesWhetherTheHourlyAlarmStands() {
        long now = System.currentTimeMillis();
        window(now - HOUR, now + HOUR);
        // Type 0 arms nothing. Type 1 with nothing drunk arms the hourly alarm.
        Settings.setReminderType(0);
        NotificationScheduler.rescheduleByMode(app);
        assertEquals(Collections.emptyList(), armed());

        Settings.setReminderType(1);
        Settings.computeDrankAmount(null);
        NotificationScheduler.rescheduleByMode(app);
        assertEquals(Collections.singletonList("action_reminder"), armed());

        // Ahead of the pace (half the window gone, more than half the goal drunk) in fl oz.
        Settings.setUnits(1);
        // One hour of the two-hour window has passed, and a cup of 0.75 × goal drunk in full puts
        // the day ahead, so the hourly alarm is dropped. The cup is given in ml while the display
        // unit is fl oz, so the pace comparison must not mix the two units.
        Settings.addDrank(new DwCup(false, Settings.getDailyGoal() * 0.75f, DwCup.CUP_UNIT_TYPE_ML, 0), 1f);
        NotificationScheduler.rescheduleByMode(app);
        assertEquals(Collections.emptyList(), armed());
    }

    @Test
    public void dayProgressUsesTodaysWindowWhateverDayItWasSaved() {
        long now = System.currentTimeMillis();
        // The window was saved a week earlier but is read by time of day. One hour gone of a
        // two-hour window gives 0.5.
        window(now - HOUR - 7 * 24 * HOUR, now + HOUR - 7 * 24 * HOUR);
        assertEquals(0.5f, NotificationReceiver.getDayProgress(), 0.01f);
        // A 23 h window ending in an hour is 22/23 gone at any hour; mostly it crosses midnight.
        window(now + 2 * HOUR, now + HOUR);
        assertEquals(22f / 23, NotificationReceiver.getDayProgress(), 0.01f);
    }

    @Test
    public void aPendingSnoozeSurvivesAProcessRestart() throws Exception {
        long now = System.currentTimeMillis();
        window(now - 30 * MINUTE, now + 5 * HOUR);
        Settings.setReminderType(2);
        // The snooze time saved here must outlive startProcess: after the restart,
        // rescheduleByMode arms the first alarm at exactly that time.
        NotificationScheduler.scheduleNextAlarm(app);
        NotificationScheduler.scheduleSnooze(app);
        long snooze = Settings.getNextDrinkingTimeWithSnooze();

        startProcess();
        NotificationScheduler.rescheduleByMode(app);
        assertEquals(snooze, alarms().getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void anAlarmInAFreshProcessWeighsTodaysDrinks() {
        long now = System.currentTimeMillis();
        window(now - HOUR, now + HOUR);
        Settings.setReminderType(1);
        new StartupTask().run();
        // StartupTask loads the cups before the largest is picked. Drinks are written straight to
        // the store until they pass 60% of the goal, more than the 50% of the window already gone.
        DwCup largest = Collections.max(CupManager.getInstance().getCups(false), (a, b) -> Float.compare(a.getCapacity(0), b.getCapacity(0)));
        float drank = 0;
        while (drank <= Settings.getDailyGoal() * 0.6f) {
            StoreHub.getInstance().getDrinkingStore().saveDrinking(new DwDrinking(largest.getId(), 1f));
            drank += largest.getCapacity(0);
        }
        // As in a process the alarm woke: nothing loaded yet.
        StartupTask.initialized = false;
        Settings.computeDrankAmount(null);

        new NotificationReceiver().onReceive(app, new Intent("action_reminder"));
        assertNull(shadowOf(notifications()).getNotification(2134));
        assertEquals(Collections.singletonList("action_reminder"), armed());
    }

    @Test
    public void noReminderTodayEndsWithItsWindow() {
        long now = System.currentTimeMillis();
        window(now - HOUR, now + 5 * HOUR);
        Settings.setReminderType(0);
        Settings.setReminder(false);
        // The type-0 choice is dated 24 h back. The custom reminder still notifies while it
        // stands, and onMainActivityStart then switches the type to 2 and arms the hourly alarm.
        Settings.setSaveNotificationTypeTime(now - 24 * HOUR);
        Reminder reminder = openReminderAnHourAgo();
        new NotificationReceiver().onReceive(app, new Intent("action_other_reminder").putExtra("extra_reminder_position", 0));
        assertNotNull(shadowOf(notifications()).getNotification(reminder.getNotificationId()));

        // The app opened in the new window arms the hourly alarm again.
        NotificationScheduler.onMainActivityStart(app);
        assertEquals(2, Settings.getReminderType());
        assertTrue(armed().contains("action_reminder"));
    }

    @Test
    public void aReminderFiringRestoresItsSnoozeBudget() {
        Reminder reminder = openReminderAnHourAgo();
        // The count is set past the limit. Firing the reminder restores its budget, so the snooze
        // click that follows still arms a snooze alarm.
        reminder.setCurrentSnoozeTimes(reminder.getSnoozeMaxTimes() + 1);

        NotificationReceiver receiver = new NotificationReceiver();
        receiver.onReceive(app, new Intent("action_other_reminder").putExtra("extra_reminder_position", 0));
        receiver.onReceive(app, new Intent("action_other_reminder_snooze_click").putExtra("extra_reminder_position", 0));
        assertTrue(armed().contains("action_other_reminder_snooze"));
    }

    /** The only stored reminder, open, at the time of day an hour ago (so next due tomorrow). */
    private Reminder openReminderAnHourAgo() {
        Calendar earlier = Calendar.getInstance();
        // Using the hour and minute of an hour ago puts the reminder's time of day behind now.
        earlier.add(Calendar.HOUR_OF_DAY, -1);
        Reminder reminder = new Reminder(R.string.reminder_title_jogging, R.drawable.ic_reminder_jogging);
        reminder.setNotificationTitle(R.string.notification_title_jogging);
        reminder.setNotificationDrawableId(R.drawable.ic_reminder_jogging_notification);
        reminder.setNotificationId(0x1000);
        reminder.setOpen(true);
        reminder.getRemindTimeList().add(new Reminder.ReminderTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE)));
        // Added to the list that loadReminders returns, where the receiver finds it as position 0
        // through extra_reminder_position.
        ReminderStore.getInstance().loadReminders().add(reminder);
        return reminder;
    }
}
