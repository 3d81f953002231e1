/*
 * Checks when turning the screen off starts the lock-screen page. It covers the state after the
 * business SDK's start, the feature switched off in the account config, and the lock-screen
 * config's enable and show types with the battery charging or not. It also covers the automatic
 * wake-up that follows. Each test starts from reset process-wide SDK state, and the feed manager
 * is dropped afterwards.
 */
package com.daltedex.tark.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.tark.sp.config.LockScreenConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockScreenStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockScreenTestSupport.reset(app);
    }

    @After
    public void tearDown() throws Exception {
        LockScreenTestSupport.dropFeed();
    }

    /**
     * Broadcasts screen-off, runs the receivers queued on the main looper, and returns the
     * activity started in reply, or null when none was.
     */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void businessSetupEnablesTheLockScreenAndScreenOffStartsIt() {
        bbase.setup.start();

        assertTrue(SpSdk.isEnabled());
        assertTrue(SpSdk.isDrinkWaterEnabled());
        Intent page = screenOff();
        assertEquals(SPActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(LockScreenTestSupport.events(app).contains("gbjs_priority_high"));
    }

    @Test
    public void gbjsOffInTheAccountConfigLeavesTheLockScreenOff() throws Exception {
        // With "gbjs" false under "init", start leaves the SDK disabled and screen-off starts
        // nothing.
        LockScreenTestSupport.accountConfig("{\"init\":{\"gbjs\":false},\"ads\":{}}");
        bbase.setup.start();

        assertFalse(SpSdk.isEnabled());
        assertNull(screenOff());
    }

    @Test
    public void enableAndShowTypesOfTheLockScreenConfig() throws Exception {
        LockScreenTestSupport.enable(app, 7);
        // Enable type C keeps the page from starting even though the SDK is enabled.
        LockScreenTestSupport.lockScreenConfig(app, "elbane", LockScreenConfig.ENABLE_TYPE_C);
        assertNull(screenOff());

        LockScreenTestSupport.lockScreenConfig(app, "wohs", LockScreenConfig.SHOW_TYPE_B);
        // Sent sticky so the battery state stays available to later readers; under show type B the
        // page starts only while charging.
        LockScreenTestSupport.battery(app, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(screenOff());
        LockScreenTestSupport.battery(app, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(SPActivity.class.getName(), screenOff().getComponent().getClassName());
    }

    @Test
    public void autoWakeUpTurnsTheScreenOnAfterTheIdleTimeWithinItsInterval() throws Exception {
        LockScreenTestSupport.enable(app, 7);
        LockScreenTestSupport.lockScreenConfig(app, "wohs", LockScreenConfig.SHOW_TYPE_B, "otua_puekaw", "true",
                "wohs_puekaw", LockScreenConfig.SHOW_TYPE_A, "emit_puekaw", "00:00-23:59");
        LockScreenTestSupport.battery(app, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Discharging under show type B, so screen-off itself starts nothing; the "puekaw" keys
        // set above take over.
        assertNull(screenOff());

        // After 300 idle seconds a wake lock is held and the page is started.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.SECONDS);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(SPActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second screen-off right after gets no wake-up within another 300 seconds.
        assertNull(screenOff());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
