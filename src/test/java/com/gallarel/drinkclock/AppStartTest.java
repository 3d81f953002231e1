/*
 * Checks the app's start: the manifest's CApplication sets up the business library, the ad SDK's
 * data collector and the notification icon, and starts the polling service. The splash screen
 * shows the count of days with drinks and then opens MainActivity, passing its "from" extra on,
 * while back during the splash leaves no main screen started.
 */
package com.gallarel.drinkclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.eldedor.android.mediation.sdk.AdManager;
import com.gallarel.drinkclock.bbase.BBasePollingService;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestBase {

    @Test
    public void applicationStartsTheSdkSettingsAndPollingService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CApplication);
        assertEquals(app, bbase.app());
        assertNotNull(AdManager.sDataCollect);
        assertEquals(R.mipmap.icon_status, bbase.notification().getStatusIcon());
        // The first service the application started, as recorded by Robolectric.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BBasePollingService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void splashShowsDrinkDaysThenOpensMainWithFrom() {
        DwCup cup = presetCup();
        // The last ten days are emptied first, since drinks saved by earlier tests stay in the
        // store.
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            clearDrinks(now - i * day);
        }
        drink(cup, 1f, now - 2 * day);
        drink(cup, 1f, now);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("from", "notification");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        // Three seconds of looper time, enough for the splash to move on to the main screen.
        idle(3000);

        // Drinks two days ago and today: the days with drinks are counted, the empty one is not.
        assertEquals("2", ((TextView) activity.findViewById(R.id.launch_drink_days)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification", next.getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNoMainScreen() {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is run through to destroy before the looper goes on, so any delayed start
        // would still show up below.
        splash.pause().stop().destroy();
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
