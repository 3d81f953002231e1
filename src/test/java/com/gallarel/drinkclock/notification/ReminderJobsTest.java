/*
 * Drives the reminder screens and NotificationReceiver end to end under Robolectric. It covers the
 * reminder type dialog, the reminder tab and its settings screen, the hourly alarm with snooze and
 * got-it, the ongoing notification as a drink is added on home and the settings switch is toggled,
 * and a custom reminder firing and snoozing. Each test checks stored settings or reminders, posted
 * notifications by id, and the ordered list of armed alarm actions from the base class.
 * seedReminders fills ReminderStore by showing the reminder tab once and writing its first
 * reminder back.
 */
package com.gallarel.drinkclock.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.gallarel.drinkclock.LaunchActivity;
import com.gallarel.drinkclock.MainActivity;
import com.gallarel.drinkclock.OngoingNotifyConstants;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.FloatFormatter;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.home.HomeFragment;
import com.gallarel.drinkclock.refactoring.app.task.StartupTask;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.p.ui.dialog.ReminderDialog;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.reminder.ReminderFragment;
import com.gallarel.drinkclock.reminder.ReminderSettingsActivity;
import com.gallarel.drinkclock.setttings.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderJobsTest extends ReminderTestBase {

    @Test
    public void reminderDialogStoresTheChoiceAndRearmsAfterNoReminderToday() {
        window(System.currentTimeMillis() - HOUR, System.currentTimeMillis() + 2 * HOUR);
        Settings.setReminderType(0);
        Settings.setReminder(false);
        // The dialog is built on the app theme, because the test Application is a plain
        // android.app.Application.
        ReminderDialog dialog = new ReminderDialog(new ContextThemeWrapper(app, R.style.AppTheme));
        dialog.show();
        // According to the assertions below, this choice sets type 2 and the vibrate choice sets
        // style 0. Tapping the snooze field opens a PopupMenu, and its second item is picked by
        // calling the menu's listener directly.
        dialog.findViewById(R.id.iv_change_reminder_reminder_always).performClick();
        dialog.findViewById(R.id.iv_change_reminder_vibrate).performClick();
        dialog.findViewById(R.id.et_change_reminder_snooze_minutes).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        dialog.findViewById(R.id.tv_change_reminder_ok).performClick();

        // Reloading makes the assertions read what the ok click saved, not only values held in
        // memory.
        Settings.loadSettings();
        assertEquals(2, Settings.getReminderType());
        assertTrue(Settings.isReminder());
        assertEquals(0, Settings.getReminderStyle());
        // The popup item's title is the minute count as text, so parsing it gives the expected
        // snooze minutes.
        assertEquals(Integer.parseInt(menu.getMenu().getItem(1).getTitle().toString()), Settings.getNotificationSnoozeMinutes());
        // Choosing always after "no reminder today" arms the hourly alarm again.
        assertEquals(Collections.singletonList("action_reminder"), armed());
    }

    @Test
    public void reminderTabOpensTheSettingsOfATappedReminderAndRefreshesItsCell() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ReminderFragment fragment = new ReminderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling the main looper runs pending work so the grid is laid out before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = host.findViewById(R.id.rv_remind_container);
        // Six reminders; the one at position 2 is the pills reminder.
        assertEquals(6, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A tap starts the settings screen for a result and passes the tapped reminder as a
        // serializable extra.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ReminderSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.string.reminder_title_pills, ((Reminder) started.getSerializableExtra("select_reminder")).getNameId());

        // The settings screen is not run here. The store is changed directly and its result is
        // handed to the fragment, which must then redraw the cell as on.
        ReminderStore.getInstance().getReminder(2).setOpen(true);
        fragment.onActivityResult(ReminderSettingsActivity.REQUEST_CODE, Activity.RESULT_OK, started);
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_reminder_state);
        assertEquals(app.getString(R.string.reminder_on), state.getText().toString());
    }

    @Test
    public void reminderSettingsAddsATimeSavesTheReminderAndArmsIt() {
        Reminder reminder = seedReminders().get(0);
        Intent intent = new Intent(app, ReminderSettingsActivity.class)
                .putExtra("select_reminder", reminder).putExtra(ReminderSettingsActivity.SELECT_POSITION, 0);
        ActivityController<ReminderSettingsActivity> controller = Robolectric.buildActivity(ReminderSettingsActivity.class, intent).setup();
        ReminderSettingsActivity activity = controller.get();
        TextView save = activity.findViewById(R.id.tv_reminder_settings_save);
        // Save starts disabled and becomes enabled only after the reminder's times change.
        assertFalse(save.isEnabled());

        RecyclerView times = activity.findViewById(R.id.rv_reminder_settings);
        times.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 opens an alert, and confirming it adds one time (one is stored below) and enables
        // save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.isEnabled());
        save.performClick();

        Reminder stored = ReminderStore.getInstance().loadReminders().get(0);
        assertEquals(1, stored.getRemindTimeList().size());
        assertTrue(stored.isOpen());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving an open reminder arms exactly one alarm, for the custom reminder's action.
        assertEquals(Collections.singletonList("action_other_reminder"), armed());

        // Removing the time asks first, then the reminder can be saved without it.
        times.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reminder_time_remove).performClick();
        // Removal shows a confirmation dialog first. Once the only time is gone, the on/off switch
        // is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reminder_settings_yes).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_reminder_settings).getVisibility());
    }

    @Test
    public void hourlyAlarmNotifiesAndArmsTheNextOneAndSnoozeAndGotItFollow() {
        window(System.currentTimeMillis() - HOUR, System.currentTimeMillis() + 3 * HOUR);
        NotificationReceiver receiver = new NotificationReceiver();
        // The hourly alarm posts notification 2134 and arms the next regular alarm, whose time is
        // kept for comparison.
        receiver.onReceive(app, new Intent("action_reminder"));
        assertNotNull(shadowOf(notifications()).getNotification(2134));
        assertEquals(Collections.singletonList("action_reminder"), armed());
        long regular = alarms().getScheduledAlarms().get(0).triggerAtTime;

        // Snooze counts one, replaces the armed alarm with an earlier one, and removes the
        // notification.
        receiver.onReceive(app, new Intent("action_snooze"));
        assertEquals(1, Settings.getCurrentSnoozeTimes());
        long snooze = alarms().getScheduledAlarms().get(0).triggerAtTime;
        assertTrue(snooze < regular);
        assertNull(shadowOf(notifications()).getNotification(2134));

        // The alarm is fired again to repost the notification. Got it then starts LaunchActivity
        // and clears the notification.
        receiver.onReceive(app, new Intent("action_reminder"));
        receiver.onReceive(app, new Intent("action_got_it"));
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(2134));
    }

    @Test
    public void ongoingNotificationFollowsADrinkOnHomeAndTheSettingsSwitch() {
        window(System.currentTimeMillis() - HOUR, System.currentTimeMillis() + 3 * HOUR);
        // StartupTask loads the cups, and the first cup becomes the current one that add uses.
        new StartupTask().run();
        DwCup cup = CupManager.getInstance().getCups(false).get(0);
        Settings.setCurrentCapId(cup.getId());
        Settings.setFirstClickAdd(false);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        // One tap adds one full cup. Notification 2135 then shows the cup's capacity over the goal
        // in ml, and the next alarm time as HH:mm.
        host.findViewById(R.id.add_drinking).performClick();
        Notification ongoing = shadowOf(notifications()).getNotification(2135);
        assertEquals(app.getString(R.string.ongoing_notify_amount, FloatFormatter.formatDecimal(cup.getCapacity(0)),
                FloatFormatter.formatDecimal(Settings.getDailyGoal()), "ml"), ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.ongoing_notify_next, new SimpleDateFormat("HH:mm").format(Settings.getNextDrinkingTimeWithSnooze())),
                ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first action's intent opens MainActivity with "from" set to CLOSE_CLICK_ACTION.
        Intent close = shadowOf(ongoing.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), close.getComponent().getClassName());
        assertEquals(OngoingNotifyConstants.CLOSE_CLICK_ACTION, close.getStringExtra("from"));

        // SettingFragment is added to the same host. Its first switch click removes notification
        // 2135, and the second posts it again with the ongoing flag.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commitNow();
        View ongoingSwitch = host.findViewById(R.id.switch_ongoing_notify);
        ongoingSwitch.performClick();
        assertNull(shadowOf(notifications()).getNotification(2135));
        ongoingSwitch.performClick();
        assertTrue((shadowOf(notifications()).getNotification(2135).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // "No reminder today" cancels the alarm, and the notification still takes the next drink.
        Settings.setReminderType(0);
        // Under type 0, a second tap shows two cups in the title, and the text is empty because
        // there is no next alarm time.
        host.findViewById(R.id.add_drinking).performClick();
        ongoing = shadowOf(notifications()).getNotification(2135);
        assertEquals(app.getString(R.string.ongoing_notify_amount, FloatFormatter.formatDecimal(2 * cup.getCapacity(0)),
                FloatFormatter.formatDecimal(Settings.getDailyGoal()), "ml"), ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void customReminderNotifiesAtItsTimeAndItsSnoozeIsArmed() {
        Reminder reminder = seedReminders().get(1);
        // An open reminder with a 7:30 time is stored at index 1 and scheduled, which arms exactly
        // one custom-reminder alarm.
        reminder.getRemindTimeList().add(new Reminder.ReminderTime(7, 30));
        reminder.setOpen(true);
        ReminderStore.getInstance().setReminderAt(1, reminder);
        NotificationScheduler.scheduleReminder(app, reminder);
        assertEquals(Collections.singletonList("action_other_reminder"), armed());

        NotificationReceiver receiver = new NotificationReceiver();
        // The armed alarm's saved intent is delivered by hand, as if the alarm had gone off.
        Intent fired = shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent();
        receiver.onReceive(app, fired);
        assertNotNull(shadowOf(notifications()).getNotification(reminder.getNotificationId()));

        // A snooze click for position 1 removes the notification and arms a snooze alarm. The
        // regular alarm stays armed and is listed after it.
        receiver.onReceive(app, new Intent("action_other_reminder_snooze_click").putExtra("extra_reminder_position", 1));
        assertNull(shadowOf(notifications()).getNotification(reminder.getNotificationId()));
        assertEquals(Arrays.asList("action_other_reminder_snooze", "action_other_reminder"), armed());
    }

    /** The six reminders as the reminder tab seeds and stores them. */
    private List<Reminder> seedReminders() {
        // Showing the reminder tab once fills ReminderStore. The first reminder is written back
        // through setReminderAt before the whole list is returned.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReminderFragment()).commitNow();
        Reminder first = ReminderStore.getInstance().getReminder(0);
        ReminderStore.getInstance().setReminderAt(0, first);
        return ReminderStore.getInstance().getReminders();
    }
}
