/*
 * Exercises the ad mediation SDK under Robolectric against a stub server whose address reaches the
 * SDK through the "server.base.url" system property. Before each test a new AdManager singleton is
 * put in place by reflection and initialised with a collector that copies every recorded event
 * into sEvents, and the test then waits until native loader types are enabled. Most tests create
 * an ads source for an ad space, request it through request(), which resets the answer counters
 * and runs the main looper until the callback answers, then fetch the ad and check its class,
 * views, listeners and the recorded events. The server, sEvents and AdManager's static fields
 * outlive each test, so assertions look at the latest events or count from an index taken
 * beforehand.
 */
package com.eldedor.android.mediation.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedor.android.mediation.R;
import com.eldedor.android.mediation.core.AdTemplate;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.NativeInterstitialAds;
import com.eldedor.android.mediation.loader.AdsLoader;
import com.eldedor.android.mediation.loader.nativeloader.FlurryNativeLoader;
import com.eldedor.android.mediation.utility.TestAdConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    /**
     * Started once for the whole class; every test reaches the same stub server.
     */
    static StubServer sServer;
    /** Events the SDK recorded, as "name" plus the params. */
    private static final List<HashMap<String, Object>> sEvents = new ArrayList<>();
    /**
     * Slot 0 counts onFinished and slot 1 onFailed answers for the current request; request() sets
     * both back to zero.
     */
    private final int[] mAnswers = new int[2];
    private final AdsSource.LoadAdsCallBack mCallBack = new AdsSource.LoadAdsCallBack() {
        @Override
        public void onFinished() {
            mAnswers[0]++;
        }

        @Override
        public void onFailed() {
            mAnswers[1]++;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StubServer.start();
        // Set before any AdManager is initialised, so the SDK's config requests go to the stub
        // server.
        System.setProperty("server.base.url", sServer.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        // Cleared so the stub address does not carry over into later test classes in the same JVM.
        System.clearProperty("server.base.url");
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void initialize() throws Exception {
        IAdDataCollector collector = new IAdDataCollector() {
            @Override
            public void recordData(String event, HashMap<String, Object> params) {
                // A copy is stored so that adding "name" leaves the caller's map untouched and
                // later changes to that map don't alter the recorded event.
                HashMap<String, Object> copy = new HashMap<>(params);
                copy.put("name", event);
                sEvents.add(copy);
            }
        };
        // AdManager initialises once per process, and the app's tests start it through
        // CApplication: a fresh one is made here, as in AdManagerServicesTest.
        java.lang.reflect.Constructor<AdManager> constructor = AdManager.class.getDeclaredConstructor();
        // The private constructor is opened and its result stored in sInst, and sInitialized is
        // reset, so initialize() below runs its full start-up again on a new instance.
        constructor.setAccessible(true);
        java.lang.reflect.Field inst = AdManager.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, constructor.newInstance());
        AdManager.sInitialized = false;
        AdManager.getInstance().initialize(context(), collector, new IUtility() {
        });
        // each test runs in a fresh application.
        AdManager.sContext = context();
        // Initialisation finishes asynchronously; the tests need the enabled loader types before
        // they create sources, so this waits until the native list is filled.
        waitFor(() -> !Platform.getNativeTypes().isEmpty());
    }

    /** Runs the main looper until the condition holds, as the SDK's answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of about 20 ms, roughly 5 s: idle() runs tasks posted to the main
        // looper and the sleep gives background threads time to post more.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop so a condition that never held fails here with "timed
        // out" instead of letting the test go on.
        assertTrue("timed out", condition.call());
    }

    private void request(int adSpace) throws Exception {
        // Reset first so the wait and the caller's assertions see only this request's answer.
        mAnswers[0] = mAnswers[1] = 0;
        AdManager.getInstance().requestAd(context(), adSpace, mCallBack);
        // Returns on the first answer of either kind; callers then check which counter is 1.
        waitFor(() -> mAnswers[0] + mAnswers[1] > 0);
    }

    @Test
    public void initializeEnablesTheConfiguredNetworks() {
        assertTrue(Platform.getNativeTypes().contains(NativeAdsLoaderType.flurry_native));
        assertTrue(Platform.getInterstitialTypes().contains(InterstitialAdsLoaderType.mopub_interstitial));
        assertTrue(Platform.getRewardTypes().contains(RewardAdsLoaderType.vungle_reward));
        assertFalse(Platform.getNativeTypes().contains(NativeAdsLoaderType.iron_source_js));
    }

    @Test
    public void nativeAdIsLoadedFromTheConfigCachedAndRendered() throws Exception {
        // Each test creates the source for an ad space before requesting ads for it; here space
        // 101 with a count of 1.
        AdManager.getInstance().createNativeAdsSource(101, 1);
        request(101);
        assertEquals(1, mAnswers[0]);

        List<NativeAds> ads = AdManager.getInstance().fetchNativeAd(context(), 101);
        assertEquals(1, ads.size());
        assertEquals("Flurry ad flurry-native-space", ads.get(0).getTitle());
        // After a successful request the config for space 101 is kept in the settings.
        assertNotNull(AdManager.sSettings.getAdConfig(101));
        // The cache is emptied by the fetch.
        assertNull(AdManager.getInstance().fetchNativeAd(context(), 101));

        // Binding the ad to a template view fills its title and call-to-action and records an
        // AD_SHOW event.
        AdView view = new AdView(context());
        view.setAd(ads.get(0), AdTemplate.full_v7_with_large_icon);
        assertEquals("Flurry ad flurry-native-space", ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Learn More", ((TextView) view.findViewById(R.id.ad_cta)).getText().toString());
        assertNotNull(view.findViewById(R.id.cta_shimmer));
        assertEquals("AD_SHOW", lastEvent().get("name"));

        final int[] clicks = new int[1];
        ads.get(0).setOnAdsClickListener(() -> clicks[0]++);
        // A click on the template's first child reaches both the ad's listener and the collector,
        // which records AD_CLICK with ad_space 101.
        view.getChildAt(0).performClick();
        assertEquals(1, clicks[0]);
        assertEquals("AD_CLICK", lastEvent().get("name"));
        assertEquals(101, lastEvent().get("ad_space"));
    }

    private static HashMap<String, Object> lastEvent() {
        return sEvents.get(sEvents.size() - 1);
    }

    @Test
    public void cachedAdsExpire() throws Exception {
        AdManager.getInstance().createNativeAdsSource(309, 1);
        request(309);
        // Waits 1.1 s after loading; the test expects ads cached for space 309 to be gone by then.
        Thread.sleep(1100);
        assertNull(AdManager.getInstance().fetchNativeAd(context(), 309));
    }

    @Test
    public void eachInterstitialLoaderLoadsThroughItsNetwork() throws Exception {
        // Facebook works in debug mode even outside an install from Google Play.
        AdManager.sDebugMode = true;
        // Spaces 301 to 306 are expected to load through one network each, in this order: index i
        // holds the class name for space 301 + i.
        String[] expected = {"MopubInterstitialAds", "FacebookInterstitialAds", "AdmobInterstitialAds",
                "MyTargetInterstitialAds", "YeahMobiInterstitialAds", "ApplovinInterstitialAds"};
        for (int i = 0; i < expected.length; i++) {
            int adSpace = 301 + i;
            AdManager.getInstance().createInterstitialAdsSource(adSpace);
            request(adSpace);
            InterstitialAds ad = AdManager.getInstance().fetchInterstitialAds(context(), adSpace);
            assertEquals(expected[i], ad.getClass().getSimpleName());
            final int[] closes = new int[1];
            ad.setOnAdsCloseListener(() -> closes[0]++);
            ad.showAsInterstitial();
            // Each ad must report its close before the next space is requested.
            waitFor(() -> closes[0] == 1);
        }
        AdManager.sDebugMode = false;
    }

    @Test
    public void bannerAdShowsItsNetworkViewAndReportsClicks() throws Exception {
        AdManager.getInstance().createBannerAdsSource(104);
        request(104);
        BannerAds ad = AdManager.getInstance().fetchBannerAds(context(), 104);
        final int[] clicks = new int[1];
        ad.setOnAdsClickListener(() -> clicks[0]++);
        ad.getAdView().performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void failingLoaderFallsToTheNextAndAllFailingFailsTheRequest() throws Exception {
        // For space 307 the request still finishes with a Mopub ad, so a failing loader passes the
        // request on to the next one.
        AdManager.getInstance().createInterstitialAdsSource(307);
        request(307);
        assertEquals("MopubInterstitialAds",
                AdManager.getInstance().fetchInterstitialAds(context(), 307).getClass().getSimpleName());

        // For space 308 every loader fails and the request answers onFailed exactly once.
        AdManager.getInstance().createInterstitialAdsSource(308);
        request(308);
        assertEquals(1, mAnswers[1]);
    }

    @Test
    public void flurryFailureIsRecordedWithItsAdSpaceAndPlacement() throws Exception {
        final String[] reason = new String[1];
        // The loader is built directly with ad space 111, an empty placement and config id 7; the
        // failure reason arrives on the listener.
        new FlurryNativeLoader(new AdsSourceInfo(111), "", 7).load(context(), new AdsLoader.LoadListener() {
            @Override
            public void onLoaded(AdsLoader loader, Ads ad) {
            }

            @Override
            public void onFailed(AdsLoader loader, String why) {
                reason[0] = why;
            }
        });
        waitFor(() -> reason[0] != null);
        // By the time the listener has heard the failure, the collector holds the error event
        // carrying the ad space, config id and loader id.
        HashMap<String, Object> event = lastEvent();
        assertEquals("FLURRY_ERROR_CODE_HADES", event.get("name"));
        assertEquals(111, event.get("ad_space"));
        assertEquals(7, event.get("config_id"));
        assertEquals("flurry_native", event.get("loader_id"));
    }

    @Test
    public void configServerFailingLeavesTheSavedConfigInForce() throws Exception {
        // Nothing listens on port 1 of the loopback address, so every config request made during
        // this block fails.
        System.setProperty("server.base.url", "http://127.0.0.1:1");
        try {
            AdManager.getInstance().createNativeAdsSource(105, 1);
            request(105);
            // With no config saved for space 105, the failing server makes the request fail.
            assertEquals(1, mAnswers[1]);

            // A config saved for space 106 stays in force when the server can't be reached; its
            // placement "saved" shows up in the loaded ad's title.
            AdManager.sSettings.setAdConfig(106, "{\"config_id\":1,\"ad_list\":[{\"platform\":\"flurry_native\",\"placement\":\"saved\"}]}");
            AdManager.getInstance().createNativeAdsSource(106, 1);
            request(106);
            assertEquals(1, mAnswers[0]);
            assertEquals("Flurry ad saved", AdManager.getInstance().fetchNativeAd(context(), 106).get(0).getTitle());
        } finally {
            // Restored in finally so later tests reach the stub server again even if an assertion
            // above failed.
            System.setProperty("server.base.url", sServer.getBaseUrl());
        }
    }

    @Test
    public void nativeInterstitialShowsInItsActivityAndReportsOneClose() throws Exception {
        AdManager.getInstance().createInterstitialAdsSource(102);
        request(102);
        InterstitialAds ad = AdManager.getInstance().fetchInterstitialAds(context(), 102);
        // Space 102 yields a native ad shown as an interstitial in its own activity.
        assertTrue(ad instanceof NativeInterstitialAds);
        final int[] closes = new int[1];
        ad.setOnAdsCloseListener(() -> closes[0]++);

        // Index taken before showing, so count() sees only the events caused by this show.
        int before = sEvents.size();
        ActivityController<NativeInterstitialActivity> controller = show(ad);
        NativeInterstitialActivity activity = controller.get();
        assertEquals("Flurry ad flurry-native-space",
                ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        assertEquals(1, count("AD_SHOW", before));

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        // The activity is run through to destroy before checking, so the close button and the
        // teardown together must report exactly one close.
        controller.pause().stop().destroy();
        assertEquals(1, closes[0]);
    }

    private ActivityController<NativeInterstitialActivity> show(InterstitialAds ad) {
        ad.showAsInterstitial();
        // Robolectric records the intent that showAsInterstitial() starts instead of launching it,
        // so the activity is built here from that recorded intent.
        Intent intent = shadowOf((Application) context()).getNextStartedActivity();
        return Robolectric.buildActivity(NativeInterstitialActivity.class, intent).setup();
    }

    /** How many of the events recorded since the index have the name. */
    private static int count(String name, int since) {
        int count = 0;
        for (HashMap<String, Object> event : sEvents.subList(since, sEvents.size())) {
            // Events without a name, or with a different one, add 0.
            count += name.equals(event.get("name")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void nativeInterstitialTapIsOneClickRecordedAndHeard() throws Exception {
        AdManager.getInstance().createInterstitialAdsSource(112);
        request(112);
        InterstitialAds ad = AdManager.getInstance().fetchInterstitialAds(context(), 112);
        final int[] clicks = new int[1];
        ad.setOnAdsClickListener(() -> clicks[0]++);
        NativeInterstitialActivity activity = show(ad).get();

        int before = sEvents.size();
        ((AdView) activity.findViewById(R.id.ad)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, clicks[0]);
        assertEquals(1, count("AD_CLICK", before));
    }

    @Test
    public void nativeAdsShowTheirNetworksIconAndImage() throws Exception {
        // The images come from the stub server through the image loader, started afresh.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context()));
        // Facebook works in debug mode even outside an install from Google Play.
        AdManager.sDebugMode = true;
        // Space 113 is given a group with only the AdMob native loader and placement "admob-113".
        TestAdConfig.addGroup(113, new IAdsLoaderType[]{NativeAdsLoaderType.admob_native}, 0, false, false);
        TestAdConfig.setDefaultPlacement(NativeAdsLoaderType.admob_native, "admob-113");
        try {
            // Flurry, Facebook, AdMob.
            for (int adSpace : new int[]{101, 651, 113}) {
                AdManager.getInstance().createNativeAdsSource(adSpace, 1);
                request(adSpace);
                NativeAds ad = AdManager.getInstance().fetchNativeAd(context(), adSpace).get(0);
                for (AdTemplate template : new AdTemplate[]{AdTemplate.full_screen_4, AdTemplate.dialog_style_small_v4}) {
                    AdView view = new AdView(context());
                    view.setAd(ad, template);
                    ImageView icon = view.findViewById(R.id.ad_icon);
                    ImageView image = view.findViewById(R.id.card_image);
                    // Icon and card image load asynchronously through the image loader, so each
                    // template is waited on until both have a drawable.
                    waitFor(() -> icon.getDrawable() != null && image.getDrawable() != null);
                }
            }
        } finally {
            AdManager.sDebugMode = false;
        }
    }

    @Test
    public void finishedRequestIsNotAnswered() throws Exception {
        AdManager.getInstance().createNativeAdsSource(110, 1);
        final int[] firstAnswers = new int[1];
        // Either answer to this first request counts in the same slot, since neither may arrive.
        AdManager.getInstance().requestAd(context(), 110, new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                firstAnswers[0]++;
            }

            @Override
            public void onFailed() {
                firstAnswers[0]++;
            }
        });
        // Finishing the request for space 110 before any answer arrives stops its callback from
        // being called.
        AdManager.getInstance().finishRequest(110);
        // A later request is answered, the finished one is not.
        request(110);
        assertEquals(1, mAnswers[0]);
        // The later request was answered once, the finished one never.
        assertEquals(0, firstAnswers[0]);
    }

    @Test
    public void requestFailsWithoutNetwork() throws Exception {
        AdManager.getInstance().createNativeAdsSource(103, 1);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the request fails without anything being
        // cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        request(103);
        assertEquals(1, mAnswers[1]);
        assertNull(AdManager.getInstance().fetchNativeAd(context(), 103));
    }
}
