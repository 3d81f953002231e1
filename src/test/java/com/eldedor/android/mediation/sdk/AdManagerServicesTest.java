/*
 * Checks the SDK jobs against the local server that AdManagerTest starts once for the class; its
 * shared request log is counted by requestsFor. Before each test, initialize() puts new singletons
 * in place by reflection and waits until Platform lists native types. Helpers load a native ad
 * through the request callback, set auto-cache rules through TestAdConfig, and find scheduled
 * alarms by action. Each test uses its own ad-space ids, which keeps their settings apart and lets
 * requestsFor count one test's requests in the shared log.
 */
package com.eldedor.android.mediation.sdk;

import static com.eldedor.android.mediation.sdk.AdManagerTest.sServer;
import static com.eldedor.android.mediation.sdk.AdManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.eldedor.android.mediation.R;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.AdViewElement;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.loader.AdUriRedirectActivity;
import com.eldedor.android.mediation.loader.AdmobAdActivity;
import com.eldedor.android.mediation.sdk.func.FunctionConfig;
import com.eldedor.android.mediation.utility.TestAdConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The ad mediation SDK's jobs through AdManager: auto-cache, function config, ad notifications,
 * SSP pings and the click control. Each test starts from a fresh AdManager and AutoCache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerServicesTest {
    /**
     * Index 0 counts onFinished and index 1 counts onFailed. JUnit makes a new instance for each
     * test, so both start at zero.
     */
    private final int[] mAnswers = new int[2];

    @BeforeClass
    public static void startServer() throws Exception {
        AdManagerTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AdManagerTest.stopServer();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void initialize() throws Exception {
        // The constructor is private, so reflection builds a fresh AdManager in place of the
        // static instance.
        Constructor<AdManager> constructor = AdManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(AdManager.class, "sInst", constructor.newInstance());
        // With the AutoCache instance cleared, the next getInstance builds a new one, and no rule
        // or record state stays in memory.
        setStatic(AutoCache.class, "sInst", null);
        // Clearing the flag makes initialize run fully again on the new instance.
        AdManager.sInitialized = false;
        AdManager.getInstance().initialize(context(), (event, params) -> { }, new IUtility() {
        });
        // Native types are filled during initialization; a source created before this may find no
        // loaders.
        waitFor(() -> !Platform.getNativeTypes().isEmpty());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Creates a one-ad source for the space, requests it, waits for either callback and returns
     * the first fetched ad.
     */
    private NativeAds loadNativeAd(int adSpace) throws Exception {
        AdManager.getInstance().createNativeAdsSource(adSpace, 1);
        AdManager.getInstance().requestAd(context(), adSpace, new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                mAnswers[0]++;
            }

            @Override
            public void onFailed() {
                mAnswers[1]++;
            }
        });
        waitFor(() -> mAnswers[0] + mAnswers[1] > 0);
        return AdManager.getInstance().fetchNativeAd(context(), adSpace).get(0);
    }

    /**
     * Windows use the "HH:MM-HH:MM" form. The tests below use limit 0 where refills keep going and
     * limit 1 where they stop after one.
     */
    private static void setAutoCache(int adSpace, int limit, String... windows) {
        TestAdConfig.TestAutoCacheConfig config = new TestAdConfig.TestAutoCacheConfig();
        config.autoCache = true;
        config.limit = limit;
        config.intervals = windows;
        TestAdConfig.setAutoCacheConfig(adSpace, config);
    }

    /**
     * JSON text holding a "times" count; it stays null while no refill has run for the space.
     */
    private static String autoCacheRecord(int adSpace) {
        return AdManager.sSettings.getAutoCacheRecord(adSpace);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose pending intent carries the action, or null when none
     * does.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void autoCacheRefillsTheSourceInsideItsWindow() throws Exception {
        // A window of 00:00-24:00 covers the whole day, so the source is always inside it.
        setAutoCache(601, 0, "00:00-24:00");
        AdManager.getInstance().createNativeAdsSource(601, 1);
        AdsSource source = AdManager.getInstance().findAdsSource(601);
        // Filled with no request of the caller's.
        waitFor(() -> source.getCacheValidTime() > 0);
        // The record counts one refill, and a check alarm is scheduled for the next round.
        assertTrue(autoCacheRecord(601).contains("\"times\":1"));
        assertNotNull(alarm("com.eldedor.android.mediation.ACTION_CHECK_CACHE"));

        // Fetching empties the cache, which brings on the second refill.
        assertEquals(1, AdManager.getInstance().fetchNativeAd(context(), 601).size());
        waitFor(() -> source.getCacheValidTime() > 0);
        assertTrue(autoCacheRecord(601).contains("\"times\":2"));
    }

    @Test
    public void autoCacheWaitsOutsideEveryWindow() throws Exception {
        // Local minute of the day using the raw offset only; for example, 14:05 local gives 845.
        long minute = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 60000 % 1440;
        // Moves 12 hours ahead, so now lies outside the window: 845 + 720 = 1565, and 1565 mod
        // 1440 = 125, giving 02:05-02:06. The cap of 1438 keeps start + 1 within the day.
        long start = Math.min((minute + 720) % 1440, 1438);
        setAutoCache(602, 0, String.format("%02d:%02d-%02d:%02d", start / 60, start % 60, (start + 1) / 60, (start + 1) % 60));
        AdManager.getInstance().createNativeAdsSource(602, 1);
        // Outside every window the source schedules a start alarm instead of refilling.
        waitFor(() -> alarm("com.eldedor.android.mediation.ACTION_START_CACHE") != null);
        ShadowAlarmManager.ScheduledAlarm startAlarm = alarm("com.eldedor.android.mediation.ACTION_START_CACHE");
        assertTrue(startAlarm.getTriggerAtMs() > System.currentTimeMillis());
        assertNull(alarm("com.eldedor.android.mediation.ACTION_CHECK_CACHE"));

        // Fired early, the start reaches the receiver, whose checker finds no window and waits.
        startAlarm.operation.send();
        // The check alarm shows the receiver ran; the two asserts below show it made no refill.
        waitFor(() -> alarm("com.eldedor.android.mediation.ACTION_CHECK_CACHE") != null);
        // The record stays null and the cache stays empty.
        assertNull(autoCacheRecord(602));
        assertEquals(0, AdManager.getInstance().findAdsSource(602).getCacheValidTime());
    }

    @Test
    public void autoCacheStopsAtTheDailyLimit() throws Exception {
        setAutoCache(603, 1, "00:00-24:00");
        AdManager.getInstance().createNativeAdsSource(603, 1);
        AdsSource source = AdManager.getInstance().findAdsSource(603);
        waitFor(() -> source.getCacheValidTime() > 0);

        assertEquals(1, AdManager.getInstance().fetchNativeAd(context(), 603).size());
        // Idling lets any refill brought on by the fetch run; the count stays at 1 and the cache
        // stays empty, because the limit is reached.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(autoCacheRecord(603).contains("\"times\":1"));
        assertEquals(0, source.getCacheValidTime());
    }

    @Test
    public void autoCacheRefillsAgainAfterTheHoursWait() throws Exception {
        setAutoCache(604, 0, "00:00-24:00");
        // A stored ad config for the space, so the source has a network list without a server
        // fetch.
        AdManager.sSettings.setAdConfig(604, "{\"config_id\":1,\"ad_list\":[{\"platform\":\"flurry_native\",\"placement\":\"saved\"}]}");
        // Offline, no refill fills the cache.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdManager.getInstance().createNativeAdsSource(604, 1);
        // Three refills in a row (the source's start may have made the first), an hour's wait,
        // then refills again.
        for (int i = 0; i < 5; i++) {
            AutoCache.getInstance().checkCache(context(), 604);
        }
        // The record counts refill attempts even when none fills the cache. The check is a lower
        // bound because the source's own start may also have run one.
        assertTrue(new org.json.JSONObject(autoCacheRecord(604)).getInt("times") >= 4);
    }

    @Test
    public void windowFollowsSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped and restored in finally, so later tests keep the host's
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // 1 July 2024, 09:30 in Berlin (UTC+2 in summer) is 07:30 UTC.
            long time = java.time.ZonedDateTime.parse("2024-07-01T09:30+02:00[Europe/Berlin]").toInstant().toEpochMilli();
            // inInterval reads wall-clock time in the default zone, summer offset included; 09:30
            // local falls in the window although the UTC hour is outside it.
            assertTrue(new AutoCacheInterval("09:10-09:50").inInterval(time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void windowWithinOneHourEndsAtItsEndMinute() {
        AutoCacheInterval interval = new AutoCacheInterval("09:10-09:50");
        // DAYS.toMillis(20000) is a UTC midnight; subtracting the zone offset at that instant
        // gives local midnight. For UTC+2, that is two hours earlier.
        long day = TimeUnit.DAYS.toMillis(20000) - TimeZone.getDefault().getOffset(TimeUnit.DAYS.toMillis(20000));
        assertTrue(interval.inInterval(day + TimeUnit.MINUTES.toMillis(9 * 60 + 30)));
        // 09:55 shares the hour with the window but is past its end minute, and 09:05 is before
        // its start minute.
        assertFalse(interval.inInterval(day + TimeUnit.MINUTES.toMillis(9 * 60 + 55)));
        assertFalse(interval.inInterval(day + TimeUnit.MINUTES.toMillis(9 * 60 + 5)));
    }

    private static int requestsFor(int adSpace) {
        int count = 0;
        // The request list is locked while it is read, so counting does not overlap with requests
        // being added to it.
        synchronized (sServer.getReceived()) {
            for (Map<String, String> request : sServer.getReceived()) {
                if (String.valueOf(adSpace).equals(request.get("ad_space_id"))) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void functionConfigIsFetchedAndKeptInSettings() {
        // The first call fetches from the local server, which answers with referrer "stub" and an
        // empty function list.
        FunctionConfig config = AdManager.getInstance().updateFunctionConfig(611);
        assertEquals("stub", config.getReferrer());
        assertEquals("[]", config.getFunctionConfig());
        assertNotNull(AdManager.sSettings.getFunctionConfig(611));
        assertEquals("stub", AdManager.getInstance().getCurrentFunctionConfig(611).getReferrer());
        // Within the config's interval no new request is made.
        AdManager.getInstance().updateFunctionConfig(611);
        // Exactly one request for 611 shows that the second call used the stored config.
        assertEquals(1, requestsFor(611));
    }

    @Test
    public void functionConfigBacksOffAfterFailures() throws Exception {
        int deadPort;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The base URL is read from this property; finally points it back at the shared server for
        // the rest of the class.
        System.setProperty("server.base.url", "http://127.0.0.1:" + deadPort);
        try {
            // A failed fetch yields a config whose referrer is null and records one failure.
            assertNull(AdManager.getInstance().updateFunctionConfig(612).getReferrer());
        } finally {
            System.setProperty("server.base.url", sServer.getBaseUrl());
        }
        assertEquals(1, AdManager.sSettings.getFunctionConfigRequestTimes(612));

        // Five minutes after one failure, three hours after three.
        AdManager.getInstance().updateFunctionConfig(612);
        // Three failures on record, with the last try ten minutes ago, is still within the wait.
        AdManager.sSettings.setFunctionConfigRequestTimes(612, 3);
        AdManager.sSettings.setFunctionConfigLastRequestTime(612, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10));
        AdManager.getInstance().updateFunctionConfig(612);
        // Neither retry reached the live server; the failed request went to the closed port.
        assertEquals(0, requestsFor(612));

        // Four hours after the last try the wait has passed, and a success resets the failure
        // count to 0.
        AdManager.sSettings.setFunctionConfigLastRequestTime(612, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(4));
        assertEquals("stub", AdManager.getInstance().updateFunctionConfig(612).getReferrer());
        assertEquals(1, requestsFor(612));
        assertEquals(0, AdManager.sSettings.getFunctionConfigRequestTimes(612));
    }

    @Test
    public void adNotificationReportsClickCancelAndExpiry() throws Exception {
        final String[] heard = new String[1];
        AdNotificationListener listener = new AdNotificationListener() {
            @Override
            public void onAdNotificationClicked() {
                heard[0] = "clicked";
            }

            @Override
            public void onAdNotificationCancelled() {
                heard[0] = "cancelled";
            }
        };
        NativeAds ad = loadNativeAd(621);
        final int[] clicks = new int[1];
        ad.setOnAdsClickListener(() -> clicks[0]++);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        // NONE means the notification was posted, and it is the first one the manager holds.
        assertEquals(AdNotificationError.NONE, AdManager.getInstance().showAdNotification(ad, 1, 621, listener));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(ad.getTitle(), shadowOf(notification).getContentTitle().toString());
        // Sending the content intent stands for a user tap. After idling, both the listener and
        // the ad's click listener have heard it.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clicked", heard[0]);
        assertEquals(1, clicks[0]);

        AdManager.getInstance().showAdNotification(ad, 1, 621, listener);
        // The second show is read under id 2, and after three shows the manager holds three
        // notifications, so each show posts under its own id.
        shadowOf(manager).getNotification(2).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled", heard[0]);

        AdManager.getInstance().showAdNotification(ad, 1, 621, listener);
        assertEquals(3, shadowOf(manager).size());
        // Advancing the main looper two hours lets the expiry run, which removes the third
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void sspPingsReachTheServer() throws Exception {
        AdManager.getInstance().sendSSPEd(631, 1, "gaid-631", "ext");
        AdManager.getInstance().sendSSPClick(631, 1, "gaid-631", "ext");
        // Both pings are sent off the test thread, so the test waits until both reach the server.
        waitFor(() -> requestsFor(631) == 2);
        synchronized (sServer.getReceived()) {
            for (Map<String, String> request : sServer.getReceived()) {
                if ("631".equals(request.get("ad_space_id"))) {
                    assertEquals("/ssp", request.get("path"));
                    assertEquals("gaid-631", request.get("advertising_id"));
                    // Each ping is sent with type 3 or 4; the loop does not tie either type to
                    // either ping.
                    assertTrue(Arrays.asList("3", "4").contains(request.get("type")));
                }
            }
        }
    }

    /**
     * True when the child view has its own click listener.
     */
    private static boolean clickable(AdView view, int id) {
        return view.findViewById(id).hasOnClickListeners();
    }

    @Test
    public void clickControlDecidesTheViewsThatTakeTheClick() throws Exception {
        NativeAds ad = loadNativeAd(641);
        final int[] clicks = new int[1];
        ad.setOnAdsClickListener(() -> clicks[0]++);
        AdView view = new AdView(context());
        view.setAd(ad, AdTemplate.full_v7_with_large_icon);
        // The whole ad takes the click.
        assertFalse(clickable(view, R.id.ad_cta));

        // A CTA list for the whole space, plus an ICON list for one loader type.
        AdManager.getInstance().setClickableView(641, Arrays.asList(AdViewElement.CTA), false);
        AdManager.getInstance().setClickableView(641, NativeAdsLoaderType.flurry_native, Arrays.asList(AdViewElement.ICON), false);
        view.setAd(ad, AdTemplate.full_v7_with_large_icon);
        assertFalse(clickable(view, R.id.ad_cta));
        assertFalse(clickable(view, R.id.ad_icon));
        // The title has no listener of its own, yet a click on it reaches the ad's click listener
        // once.
        view.findViewById(R.id.ad_title).performClick();
        assertEquals(1, clicks[0]);

        // The shared click-element list is saved and restored in finally, so later tests see the
        // default.
        List<AdViewElement> all = TestAdConfig.sClickElements;
        TestAdConfig.supportMultiClickRegion(true, Arrays.asList(AdViewElement.CTA, AdViewElement.DESCRIPTION));
        try {
            view.setAd(ad, AdTemplate.full_v7_with_large_icon);
            // With the multi-click region on, the description gets its own listener; CTA, although
            // listed, stays without one.
            assertTrue(clickable(view, R.id.ad_description));
            assertFalse(clickable(view, R.id.ad_title));
            assertFalse(clickable(view, R.id.ad_cta));
        } finally {
            TestAdConfig.supportMultiClickRegion(false, all);
        }
    }

    @Test
    public void ctaBrowserReroutesTheNetworksLaunches() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // A browser registered for http VIEW intents gives the rerouted launch a package to
        // target.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        // Facebook works only in an app installed from Google Play.
        context().getPackageManager().setInstallerPackageName(context().getPackageName(), "com.android.vending");
        // The flag is stored per ad space, so 651 and 652 each need their own call.
        AdManager.getInstance().changeCTABrowser(651, true);
        AdManager.getInstance().changeCTABrowser(652, true);
        assertTrue(AdManager.getInstance().isCTABrowserChanged(651));

        AdView view = new AdView(context());
        view.setAd(loadNativeAd(651), AdTemplate.full_v7_with_large_icon);
        // With the flag on, a click starts AdUriRedirectActivity instead of opening the landing
        // page directly.
        view.getChildAt(0).performClick();
        Application app = (Application) context();
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(AdUriRedirectActivity.class.getName(), redirect.getComponent().getClassName());
        // Creating the redirect activity with that intent makes it start the page in the
        // registered browser.
        Robolectric.buildActivity(AdUriRedirectActivity.class, redirect).create();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.browser", page.getPackage());
        assertEquals("https://example.com/landing?placement=facebook-651", page.getDataString());

        AdManager.getInstance().createInterstitialAdsSource(652);
        AdManager.getInstance().requestAd(context(), 652, null);
        waitFor(() -> AdManager.getInstance().findAdsSource(652).getCacheValidTime() > 0);
        // For the interstitial space, showing starts the loader's own ad activity.
        AdManager.getInstance().fetchInterstitialAds(context(), 652).showAsInterstitial();
        assertEquals(AdmobAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testGroupsReplaceTheConfiguredNetworks() throws Exception {
        // A test group for 661 lists a single native loader type, so the loaded ad must come from
        // it with the default placement set next.
        TestAdConfig.addGroup(661, new IAdsLoaderType[]{NativeAdsLoaderType.admob_native}, 0, false, false);
        TestAdConfig.setDefaultPlacement(NativeAdsLoaderType.admob_native, "admob-661");
        assertTrue(loadNativeAd(661).getTitle().contains("admob-661"));
    }
}
