/*
 * Drives the lock-screen drink page under Robolectric. setUp gives every test a new DrinkPrefs, a
 * GMT+10 default zone, a marked-initialized AdManager and a DrinkManager whose reporter and
 * listener write into events and heard. Each test starts LsExtDrinkActivity and moves the main
 * looper forward. The page shows root first and hides it after 5 s. It then puts a landing view
 * into landingContainer, holding the finish message and an ad container. The tests cover a
 * preloaded ad, no ad, back, the finish broadcast and recreation. tearDown undoes the shared
 * static state so tests do not leak into each other.
 */
package com.daltedex.lsextdrink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.lsextdrink.DrinkListener;
import com.daltedex.lsextdrink.DrinkManager;
import com.daltedex.lsextdrink.DrinkPrefs;
import com.daltedex.lsextdrink.R;
import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

// The drink page's package is instrumented so that its clock is the test's, which starts 100 s
// after the epoch: 10:01 in GMT+10, drink slot 3.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.daltedex.lsextdrink")
public class LsExtDrinkActivityTest {
    /**
     * Listener callbacks in the order they arrive, as "count N" or a single word per ad callback,
     * so whole sequences can be compared with one toString.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Each report sent to the manager's reporter, as the event name followed by its args map.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Captured before setUp changes the JVM-wide default zone, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DrinkPrefs keeps a private static instance; nulling it by reflection makes each test
        // build a new one on its own application.
        Field prefs = DrinkPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        // Marks AdManager as initialized and hands it the context directly, so deposited ads can
        // be served without its usual start-up.
        AdManager.sInitialized = true;
        AdManager.sContext = app;
        // The reporter lambda concatenates event and args, giving strings such as
        // DKWATER_DRINK_SHOW{area=lock_screen, ...}.
        DrinkManager.getInstance().init(app, (event, args) -> events.add(event + args));
        DrinkManager.getInstance().addListener(new DrinkListener() {
            public void onCountChanged(int count) { heard.add("count " + count); }
            public void onAdShown() { heard.add("shown"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdSkipped() { heard.add("skipped"); }
        });
    }

    @After
    public void tearDown() {
        // The manager is a singleton, so its registrations and last check time must be cleared
        // here or the next test would see this one's listener and ad id.
        DrinkManager.getInstance().release();
        DrinkManager.getInstance().setLastCheckTime(0);
        AdManager.sInitialized = false;
        TimeZone.setDefault(zone);
    }

    private ActivityController<LsExtDrinkActivity> start(Intent intent) {
        return Robolectric.buildActivity(LsExtDrinkActivity.class, intent).setup();
    }

    /**
     * idleFor moves the main looper's clock by ms and runs every task that falls due in that span,
     * which is how the 5 s water stage is passed.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * ACTION_TIME_TICK is the minute broadcast; sending it and idling delivers it to any receiver
     * registered for it, which is what makes the manager check whether a drink is due.
     */
    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
    }

    /**
     * The landing view is the first child of landingContainer; its child 0 is the message and
     * child 1 holds the ad.
     */
    private static ViewGroup landing(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.landingContainer)).getChildAt(0);
    }

    @Test
    public void dueDrinkPageShowsSlotWaterThenPreloadedAdAndRecordsTheDrink() {
        // Last drink a day before the epoch, so at the test clock's slot 3 a drink is due and the
        // tick reports count 3.
        DrinkPrefs.setLastDrinkTime(app, -24 * 3600 * 1000L);
        tick();
        assertEquals("[count 3]", heard.toString());
        // The ad is deposited under 7 and the last check time is set to the same 7; the page later
        // shows this ad, while the no-ad test, which sets neither, gets an empty container.
        AdManager.getInstance().depositAd(7, new FacebookNativeAds(new NativeAd(app, "drink"), new AdsSourceInfo(1), 60000, 0));
        DrinkManager.getInstance().setLastCheckTime(7);
        // A plain activity is set up only so startDrinkActivity has a context to start from; the
        // intent it fires is read back from its shadow and used to build the page.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        DrinkManager.getInstance().startDrinkActivity(card, new Intent().putExtra("top_on_ls", true));
        ActivityController<LsExtDrinkActivity> controller = start(shadowOf(card).getNextStartedActivity());
        LsExtDrinkActivity activity = controller.get();

        // The count shows as slot out of eight, here 3/8, with the tip text chosen for slot 3.
        assertEquals("3/8", ((TextView) activity.findViewById(R.id.drink_count)).getText().toString());
        assertEquals(activity.getString(R.string.drink_times_tip_3), ((TextView) activity.findViewById(R.id.drink_tip)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root).getVisibility());
        idle(5000);

        // After 5 s root is gone and the landing with the finish message is in place, and showing
        // the ad added "shown".
        assertEquals(View.GONE, activity.findViewById(R.id.root).getVisibility());
        ViewGroup landing = landing(activity);
        assertEquals(activity.getString(R.string.drink_water_finish_msg), ((TextView) landing.getChildAt(0)).getText().toString());
        assertEquals("[count 3, shown]", heard.toString());
        // A second tick adds nothing, so showing the page recorded the drink for this slot.
        tick();
        assertEquals("the drink is recorded, so none is due in this slot", "[count 3, shown]", heard.toString());

        ((ViewGroup) landing.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("[count 3, shown, clicked]", heard.toString());
        assertTrue(activity.isFinishing());
        // The show event is only present once the page has been paused and stopped, so it is
        // checked after that.
        controller.pause().stop();
        assertEquals("[DKWATER_DRINK_SHOW{area=lock_screen, network_connected=true}]", events.toString());
    }

    @Test
    public void withoutPreloadedAdTheMessageShowsAndClosesByItself() {
        // drink_times 5 picks the over-3 tip, with %s replaced by the count.
        LsExtDrinkActivity activity = start(new Intent().putExtra("drink_times", 5)).get();
        assertEquals(activity.getString(R.string.drink_times_tip_over3).replace("%s", "5"), ((TextView) activity.findViewById(R.id.drink_tip)).getText().toString());
        idle(5000);

        // With no deposited ad the ad container stays empty and nothing is heard at 5 s; 2 s later
        // the page reports "closed" and finishes by itself.
        assertEquals(0, ((ViewGroup) landing(activity).getChildAt(1)).getChildCount());
        assertTrue(heard.isEmpty());
        idle(2000);
        assertEquals("[closed]", heard.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringTheWaterSkipsToTheLandingOnce() {
        ActivityController<LsExtDrinkActivity> controller = start(new Intent());
        LsExtDrinkActivity activity = controller.get();
        // Back is pressed 100 ms into the water stage: root is hidden at once, yet after 5 s
        // exactly one landing exists, so the pending landing does not add a second.
        idle(100);
        activity.onBackPressed();

        assertEquals(View.GONE, activity.findViewById(R.id.root).getVisibility());
        idle(5000);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.landingContainer)).getChildCount());
        controller.pause().stop();
        // The first event, reported on stop, carries exit_reason=animation_interrupted for this
        // case.
        assertTrue(events.toString(), events.get(0).contains("exit_reason=animation_interrupted"));
    }

    @Test
    public void finishBroadcastDuringTheWaterClosesThePageWithoutLanding() {
        ActivityController<LsExtDrinkActivity> controller = start(new Intent());
        idle(100);
        // idle(0) runs the broadcast's delivery on the main looper, which finishes the page.
        DrinkManager.getInstance().sendFinishBroadcast(app);
        idle(0);

        assertTrue(controller.get().isFinishing());
        // After destroy and another 5 s, no landing is added, no callback is heard and the last
        // drink time stays 0, so a page closed this way records no drink.
        controller.pause().stop().destroy();
        idle(5000);
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.landingContainer)).getChildCount());
        assertTrue(heard.isEmpty());
        assertEquals(0L, DrinkPrefs.getLastDrinkTime(app, 0L));
    }

    @Test
    public void rotationDuringTheWaterLeavesNoLandingOnTheOldPage() {
        ActivityController<LsExtDrinkActivity> controller = start(new Intent());
        LsExtDrinkActivity old = controller.get();
        idle(100);
        // recreate builds a new instance; after 5 s the old one has an empty landingContainer and
        // the new one has one landing.
        controller.recreate();
        idle(5000);

        assertEquals(0, ((ViewGroup) old.findViewById(R.id.landingContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.landingContainer)).getChildCount());
    }
}
