/*
 * Gives reminder tests under Robolectric a process-like fresh start. Before each test it nulls the
 * static singletons, zeroes Settings' primitive statics and reruns the app's set-up, in that
 * order. Its helpers set the reminder window and read what the shadow alarm and notification
 * services recorded.
 */
package com.gallarel.drinkclock.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SdkPrefs;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.Utils.AppContext;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.bbase.BConfig;
import com.gallarel.drinkclock.refactoring.app.init.XUtilsInitializer;
import com.gallarel.drinkclock.refactoring.app.task.StartupTask;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts each test as a fresh process would (the sandbox keeps statics between tests): the
 * singletons over the old application are dropped, then the app's own set-up runs.
 */
public abstract class ReminderTestBase {
    /**
     * One hour in milliseconds.
     */
    protected static final long HOUR = 3600_000L;
    protected Application app;

    @Before
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // For each class, the private static field named instance is set to null, so the next
        // access builds a new object over this test's application; a class without that field
        // makes getDeclaredField throw and fails the set-up.
        for (Class<?> c : new Class<?>[]{PrefsManager.class, SdkPrefs.class, ReminderStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Every static primitive field of Settings is reset: booleans to false, the rest to a
        // boxed byte zero that Field.set widens to the field's numeric type.
        for (Field f : Settings.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : (Object) (byte) 0);
            }
        }
        // The app's set-up runs only after the resets, so whatever it creates belongs to this
        // test's application rather than one from an earlier test.
        AppContext.setApplication(app);
        bbase.setup.initialize(app, new BConfig());
        XUtilsInitializer.init(app, false);
        // Cleared so each test sees startup as not yet run.
        StartupTask.initialized = false;
        Settings.setMainActivityRunning(false);
        Settings.loadSettings();
    }

    protected void window(long start, long end) {
        Settings.setStartReminderTime(start);
        Settings.setEndReminderTime(end);
    }

    /**
     * The shadow records alarms instead of firing them, so tests can inspect what is armed.
     */
    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The actions of the alarms armed now, in trigger order. */
    protected List<String> armed() {
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm's PendingIntent is read back through its shadow to get the Intent it
            // wraps, and only that Intent's action is kept.
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
