/*
 * Checks the lock-screen notification page. Notifications posted to the collector service are held
 * by the notification helper newest first, and a repost of the same id replaces its entry. Tapping
 * the page's entrance asks for listener access in the system settings until the app's collector is
 * listed there, and then shows the list. A guide popup shows on the page on a schedule, capped at
 * three showings counted in the settings store.
 */
package com.daltedex.tark.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.tark.settings.SettingsStore;
import com.daltedex.tark.sp.config.SettingKey;
import com.daltedex.tark.sp.notification.NotificationCollector;
import com.daltedex.tark.sp.notification.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationPageTest {

    private Application app;
    private NotificationCollector collector;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockScreenTestSupport.reset(app);
        LockScreenTestSupport.enable(app, 7);
        // The helper is a process-wide instance, so it is dropped to forget notifications from
        // earlier tests.
        LockScreenTestSupport.set(NotificationHelper.class, "instance", null);
        // Created as a real service so that postings can be handed straight to its callback.
        collector = Robolectric.buildService(NotificationCollector.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        LockScreenTestSupport.dropFeed();
    }

    /**
     * Posts a notification with this title and the text "text <id>" under the app's own package
     * and no tag; posting an id again stands for an update of it.
     */
    private void post(int id, String title) {
        Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText("text " + id).build();
        collector.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(), id, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    @Test
    public void collectedNotificationsAreListedOnThePageAndAccessIsAskedFor() {
        post(1, "First");
        post(2, "Second");
        NotificationHelper helper = NotificationHelper.getInstance(app);
        assertEquals(2, helper.getNotificationCount());

        SPActivity activity = Robolectric.buildActivity(SPActivity.class).setup().get();
        activity.findViewById(R.id.ls_notification_entrance).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // Opening the settings screen marks the page as having launched another page.
        assertTrue(SPActivity.externalLaunch);

        // Granting access means listing the collector's flattened component name in the secure
        // setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCollector.class).flattenToString());
        activity.findViewById(R.id.ls_notification_entrance).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ls_notification_page).getVisibility());
        LinearLayout list = activity.findViewById(R.id.ls_notification_list);
        assertEquals(2, list.getChildCount());
        // The later posting comes first.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("Second"));
    }

    @Test
    public void aNotificationPostedAgainIsListedFirst() {
        post(1, "Chat");
        post(2, "Mail");
        post(3, "News");
        // Reposting id 1 replaces its entry and moves it to the front, leaving three entries with
        // the update first.
        post(1, "Chat, updated");
        List<StatusBarNotification> listed = NotificationHelper.getInstance(app).getNotifications();
        assertEquals(3, listed.size());
        assertEquals("Chat, updated", listed.get(0).getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Opens the page, waits 3 seconds for the guide, and returns the popup only if it is showing.
     */
    private PopupWindow showPage() {
        Robolectric.buildActivity(SPActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /**
     * Dismisses any guide so the next showing is judged on its own.
     */
    private boolean guideShown() {
        PopupWindow popup = showPage();
        if (popup != null) {
            popup.dismiss();
        }
        return popup != null;
    }

    @Test
    public void guideShowsAtMostThreeTimesOnItsScheduleWithFourNotifications() {
        for (int i = 0; i < 3; i++) {
            post(i, "n" + i);
        }
        // Three notifications aren't enough for the guide; a fourth makes it show.
        assertFalse(guideShown());
        post(3, "n3");

        PopupWindow popup = showPage();
        assertNotNull(popup);
        assertEquals(1, SettingsStore.getInt(app, SettingKey.ls_notification_guide_show_times));
        // The guide closes itself within 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertFalse(popup.isShowing());

        // The schedule, traced: again at once, no; 1 day after the first, yes (second showing); 1
        // day after that, no; 2 days after, yes (third); 9 days after, no, as the count is at its
        // cap of 3.
        assertFalse(guideShown());
        long day = TimeUnit.DAYS.toMillis(1);
        SettingsStore.putLong(app, SettingKey.ls_notification_guide_show_timestamp, System.currentTimeMillis() - day);
        assertTrue(guideShown());
        SettingsStore.putLong(app, SettingKey.ls_notification_guide_show_timestamp, System.currentTimeMillis() - day);
        assertFalse(guideShown());
        SettingsStore.putLong(app, SettingKey.ls_notification_guide_show_timestamp, System.currentTimeMillis() - 2 * day);
        assertTrue(guideShown());
        SettingsStore.putLong(app, SettingKey.ls_notification_guide_show_timestamp, System.currentTimeMillis() - 9 * day);
        assertFalse(guideShown());
        assertEquals(3, SettingsStore.getInt(app, SettingKey.ls_notification_guide_show_times));
    }
}
