/*
 * Tests EnterSkipAds on a real FragmentActivity lifecycle under Robolectric. Each test builds a
 * layout with the skip button and timer ids, a NativeAds whose destroy counts calls, a skip
 * callback that counts skips and a supplier that returns 1209. The tests cover the countdown
 * reaching zero, a last tick queued before a pause, a skip tap, and destroy dropping a pending ad
 * request. The ad test server runs once for the whole class.
 */
package com.daltedex.business.func.ads.enterskip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdManagerTest;
import com.eldedor.android.mediation.sdk.AdsSource;
import com.google.firebase.analytics.FirebaseAnalytics;

import android.os.Bundle;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnterSkipAdsTest {

    private ActivityController<FragmentActivity> splash;
    private FrameLayout adView;
    private int skips;
    private int destroyed;
    private NativeAds ad;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for all tests and stopped after the last one.
        AdManagerTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AdManagerTest.stopServer();
    }

    @Before
    public void attachToSplash() {
        // The SDK is set up per test and the events list is cleared, so recorded() sees only this
        // test's events.
        bbase.setup.initialize(RuntimeEnvironment.getApplication(), null);
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();
        splash = Robolectric.buildActivity(FragmentActivity.class).create();
        adView = new FrameLayout(splash.get());
        // The button and text view carry the ids of the skip button and the countdown text.
        Button skip = new Button(splash.get());
        skip.setId(R.id.btn_launch_skip);
        TextView timer = new TextView(splash.get());
        timer.setId(R.id.tv_launch_timer);
        adView.addView(skip);
        adView.addView(timer);
        splash.get().setContentView(adView);
        // Returns fixed text, no image URLs, and counts destroy calls so the destroy test can
        // check release.
        ad = new NativeAds(null, 60000, 0) {
            @Override public String getTitle() { return "title"; }
            @Override public String getDescription() { return "description"; }
            @Override protected String getIconUrl() { return null; }
            @Override protected String getBannerUrl() { return null; }
            @Override public String getActionTitle() { return "Open"; }
            @Override public int getAdsType() { return 0; }
            @Override public void destroy() { destroyed++; }
        };
        // The supplier gives 1209, the id that the pending-request test requests on.
        EnterSkipAds.attach(splash.get().getLifecycle(), adView, ad, () -> skips++, () -> 1209);
    }

    /**
     * True if any logged event has this name.
     */
    private boolean recorded(String event) {
        for (Pair<String, Bundle> logged : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events) {
            if (logged.first.equals(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void countdownReachingZeroSkipsAndDestroyReleasesTheAd() throws InterruptedException {
        TextView timer = adView.findViewById(R.id.tv_launch_timer);
        splash.start().resume().visible();
        // The countdown ticks once a second on a timer thread and posts each tick to the screen.
        for (int i = 0; i < 80 && skips == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, skips);
        // " 0", or below when a busy main thread runs two late ticks in a row.
        assertTrue(Integer.parseInt(timer.getText().toString().trim()) <= 0);
        // A countdown skip must not log the skip-tap event.
        assertFalse(recorded("/B/ENTER_SKIP_CLICK_SKIP"));

        splash.pause().stop().destroy();
        // Destroy must take the ad view out of its parent and release the ad exactly once.
        assertNull(adView.getParent());
        assertEquals(1, destroyed);
    }

    @Test
    public void lastTickPostedBeforeAPauseSkipsOnce() throws InterruptedException {
        splash.start().resume().visible();
        // Every tick, the last one too, is posted while the main thread runs none; then the pause.
        Thread.sleep(6000);
        splash.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one skip, although both the pause and the queued last tick happen.
        assertEquals(1, skips);
    }

    @Test
    public void skipTapSkipsBeforeTheCountdown() {
        // Tapped before the activity is even started.
        adView.findViewById(R.id.btn_launch_skip).performClick();

        assertEquals(1, skips);
        assertTrue(recorded("/B/ENTER_SKIP_CLICK_SKIP"));

        // A click on the ad after the skip still logs the ad click event.
        ad.onClick(splash.get());
        assertTrue(recorded("/B/AD_CLICK"));
    }

    /** Counts the answers to one ad request. */
    private static class Answers implements AdsSource.LoadAdsCallBack {
        int count;

        @Override
        public void onFinished() {
            count++;
        }

        @Override
        public void onFailed() {
            count++;
        }
    }

    @Test
    public void destroyDropsThePendingRequestOnTheProvidersId() throws Exception {
        // Sets up AdManager with a native source on 1209, the same id the attached supplier gives.
        new AdManagerTest().initialize();
        AdManager.getInstance().createNativeAdsSource(1209, 1);
        Answers pending = new Answers();
        AdManager.getInstance().requestAd(RuntimeEnvironment.getApplication(), 1209, pending);
        // Destroyed while the first request is still unanswered.
        splash.destroy();

        // A later request on the id is answered, the one pending at the destroy is not.
        Answers later = new Answers();
        AdManager.getInstance().requestAd(RuntimeEnvironment.getApplication(), 1209, later);
        // Waiting for the later answer gives the pending one the same time to arrive before
        // asserting it never did.
        AdManagerTest.waitFor(() -> later.count > 0);
        assertEquals(0, pending.count);
    }
}
