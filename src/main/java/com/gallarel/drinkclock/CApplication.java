/*
 * Runs the app's startup work only in its default process. There it records a static context, sets
 * up the bbase library with a BConfig, loads Settings, initialises XUtils, starts the polling
 * service and schedules one notification per stored reminder. Any other process, such as the two
 * watch processes named in getDaemonConfigurations, skips that work and only logs.
 * getDaemonConfigurations hands the DaemonApplication superclass two pairs of service and receiver
 * classes, each tied to one of those process names, plus a listener whose callbacks are empty.
 */
package com.gallarel.drinkclock;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.ProcessUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarel.drinkclock.Utils.AppContext;
import com.gallarel.drinkclock.Utils.ReminderStore;
import com.gallarel.drinkclock.bbase.BBaseDaemonReceiver;
import com.gallarel.drinkclock.bbase.BBaseDaemonService;
import com.gallarel.drinkclock.bbase.BBasePollingReceiver;
import com.gallarel.drinkclock.bbase.BBasePollingService;
import com.gallarel.drinkclock.bbase.BConfig;
import com.gallarel.drinkclock.bean.Reminder;
import com.gallarel.drinkclock.notification.NotificationScheduler;
import com.gallarel.drinkclock.refactoring.app.init.XUtilsInitializer;

import daltedex.bbase.daemon.mars.DaemonApplication;
import daltedex.bbase.daemon.mars.DaemonConfigurations;

import java.util.List;

public class CApplication extends DaemonApplication {

    private final static String TAG = CApplication.class.getSimpleName();

    /**
     * Set only in the default process, so it stays null in every other process and before onCreate
     * runs there.
     */
    private static Context appContext;

    @Override
    public void onCreate () {
        super.onCreate();
        // onCreate runs once in each process of the app, so the name of the current pid decides
        // which branch runs. A null name skips everything, including the log line.
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        if (processName != null) {
            // The default process is the one whose name equals the package name; processes with a
            // suffix, such as the ":bwatch" ones, fail this test.
            boolean defaultProcess = processName.equals(this.getPackageName());
            if (defaultProcess) {
                // Assigned before any call below, so getAppContext already returns this
                // application while those calls run.
                appContext = this;
                initBBase();
                AppContext.setApplication(this);
                Settings.loadSettings();

                XUtilsInitializer.init(this, false);

                // A failure to start the service is only printed, so scheduling of reminders below
                // still happens.
                try {
                    startService(new Intent(this, BBasePollingService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // schedule a notification for each reminder
                List<Reminder> reminders = ReminderStore.getInstance().getReminders();
                // A null list schedules nothing. Otherwise every stored reminder is scheduled
                // again each time the default process starts.
                if (reminders != null) {
                    for (Reminder r : reminders) {
                        NotificationScheduler.scheduleReminder(this, r);
                    }
                }
            }
            Log.d(TAG, "onCreate: ");
        }
    }

    /**
     * Calls initialize, then start, then setDebug(false) on bbase.setup. The FirebaseAnalytics
     * instance is fetched only for its creation; the returned object is not kept.
     */
    public void initBBase() {
        bbase.setup.initialize(this, new BConfig());
        bbase.setup.start();
        bbase.setup.setDebug(false);
        FirebaseAnalytics.getInstance(this);
        bbase.notification().setStatusIcon(R.mipmap.icon_status);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
    }

    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        // The process name and the service and receiver classes are passed as strings, with the
        // class names taken from getCanonicalName.
        final DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.water.drink.reminder.tracker.health:bwatch1",
                BBasePollingService.class.getCanonicalName(),
                BBasePollingReceiver.class.getCanonicalName());
        final DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.water.drink.reminder.tracker.health:bwatch2",
                BBaseDaemonService.class.getCanonicalName(),
                BBaseDaemonReceiver.class.getCanonicalName());
        final DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);
    }

    /**
     * None of the three callbacks has a body, so daemon start and stop events cause no action in
     * this class.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDaed() {
        }
    }
}
