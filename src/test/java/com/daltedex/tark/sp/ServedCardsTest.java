/*
 * Robolectric tests of how lock-screen cards are served: the drink-page and memory-cleaner ads are
 * preloaded, SPActivity's card container shows the ad card, and the news card comes from the feed.
 * Each test starts from LockScreenTestSupport.reset followed by bbase.setup.start(), and each ends
 * by dropping the feed. Asynchronous loads are awaited through waitFor, which drains the main
 * looper between polls. tap sends a real touch sequence through the activity, and the results are
 * read from the event log, AdManager's deposits and the intents Robolectric records as started.
 */
package com.daltedex.tark.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.lsextdrink.DrinkManager;
import com.daltedex.mmclean.MemoryManager;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.funfeed.sdk.WebViewActivity;
import com.daltedex.tark.sp.ui.LSAdView;
import com.daltedex.tark.sp.ui.LSCardView;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServedCardsTest {

    /**
     * Test application context, fetched again for every test and passed to the managers and to the
     * event log.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset comes before start, so the SDK starts from the state the reset leaves and not from
        // an earlier test's.
        LockScreenTestSupport.reset(app);
        bbase.setup.start();
    }

    @After
    public void tearDown() throws Exception {
        // The news test also drops the feed partway through to imitate a new process, so this call
        // must also be harmless when there is no feed.
        LockScreenTestSupport.dropFeed();
    }

    /**
     * Polls up to 500 times, sleeping 20 ms on each pass, so it waits about 10 s plus looper work.
     * The final assert checks the condition again, so a condition that turned true on the last
     * pass still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // With a paused looper, callbacks posted to the main thread run only when the looper
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void drinkPageAndCleanerAdsArePreloadedAndDepositedUnderTheirKeys() throws Exception {
        // The check time is captured first; when it changes, a new check has run and deposited its
        // ad.
        final long drinkKey = DrinkManager.getInstance().getLastCheckTime();
        final NativeAds[] cleanerAd = new NativeAds[1];
        // The one-element array keeps the first non-null ad. Once it is set, the short-circuit
        // stops further getNativeAd calls.
        waitFor(() -> cleanerAd[0] != null || (cleanerAd[0] = MemoryManager.getInstance(app).getNativeAd()) != null);
        waitFor(() -> DrinkManager.getInstance().getLastCheckTime() != drinkKey);
        // The preloaded ad is deposited under the new check time as its key, so withdrawing with
        // that value must return it.
        assertNotNull(AdManager.getInstance().withDrawAd(DrinkManager.getInstance().getLastCheckTime()));
    }

    /**
     * Taps the view's centre on screen; for example, a 200x80 view at (0,100) is tapped at
     * (100,140). Dispatching through the activity lets normal touch routing pick the target
     * instead of calling performClick.
     */
    private static void tap(SPActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down time, short enough to count as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theAdCardComesFirstATapClicksItAndAPauseReleasesIt() throws Exception {
        // setup() drives the activity through create, start and resume.
        final ActivityController<SPActivity> controller = Robolectric.buildActivity(SPActivity.class).setup();
        final ViewGroup container = controller.get().findViewById(R.id.ls_card_container);
        // Waits until the ad view is the one and only card.
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0) instanceof LSAdView);
        LSAdView adView = (LSAdView) container.getChildAt(0);
        NativeAds ad = adView.getNativeAds();
        assertEquals("Flurry ad flurry-native-space", ad.getTitle());

        tap(controller.get(), adView);
        // Click handling may be posted to the main thread, so the looper is idled before the event
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockScreenTestSupport.events(app).contains("AD_CLICK"));

        // A host card is set before the pause, so there is a non-ad card to show on resume.
        SpSdk.setAppCard(new SPActivityTest.HostCard());
        controller.pause();
        assertNull(adView.getNativeAds());
        controller.resume();
        // Right after resume the host card holds the first slot; the ad card only comes back once
        // its asynchronous load finishes.
        assertTrue(container.getChildAt(0) instanceof LSCardView);
        waitFor(() -> container.getChildAt(0) instanceof LSAdView);
    }

    @Test
    public void newsCardShowsTheDailyNewsAfterARestartAndATapOpensTheReaderOverTheLockScreen() throws Exception {
        // With ads paused and the water card off, neither takes the first slot, so the first child
        // checked below is the news card.
        SpSdk.pauseAds(app);
        SpSdk.setDkWaterEnabled(false);
        waitFor(() -> FunFeedManager.getInstance().getAdSource() != null);
        // The title from the first fetch is kept so it can be compared with what the cache serves
        // after the restart.
        String title = FunFeedManager.getInstance().getAdSource().getTitle();
        // A new process within six hours of the fetch: the feed, set up afresh as the app's start
        // does it, has the news from its disk cache.
        LockScreenTestSupport.dropFeed();
        // Passes null as the second argument, as the app's start does.
        bbase.setup.initialize(app, null);
        waitFor(() -> FunFeedManager.getInstance().getAdSource() != null);
        SPActivity activity = Robolectric.buildActivity(SPActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.ls_card_container);

        View card = container.getChildAt(0);
        // The card's description must show the feed source's title, read from the disk cache
        // rather than a fresh fetch.
        assertEquals(title, ((TextView) card.findViewById(R.id.description)).getText().toString());
        card.performClick();
        // getNextStartedActivity removes and returns the next intent Robolectric recorded as
        // started.
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        // Without this extra the reader would open behind the lock screen.
        assertTrue(reader.getBooleanExtra("SHOW_WHEN_LOCKED", false));
    }
}
