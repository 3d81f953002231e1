package com.daltedex.tark.funfeed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.daltedex.tark.funfeed.sdk.CacheDirProvider;
import com.daltedex.tark.funfeed.sdk.EventReporter;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.funfeed.sdk.ReportListener;
import com.daltedex.tark.sp.LockScreenTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The feed tests' set-up: the stub server (started once), the SDK set up as the host does it,
 * with an event reporter that keeps what it is given, and a wait that runs the main looper.
 */
public class FeedTestSupport {

    public static final String FEED_KEY = "com.water.drink.reminder.tracker.health";
    public static String baseUrl;

    /** Events that reached the host's reporter, as "name=value", and the SDK's reports. */
    public static final List<String> events = java.util.Collections.synchronizedList(new ArrayList<String>());

    public static Application setUp(String feedKey) throws Exception {
        // The manager, its news loader and the image loader live on between tests: start them
        // afresh on this test's application, with no load of an earlier test still pending.
        LockScreenTestSupport.dropFeed();
        if (baseUrl == null) {
            baseUrl = StubServer.start().getBaseUrl();
        }
        System.setProperty("server.base.url", baseUrl);
        events.clear();
        final Application app = RuntimeEnvironment.getApplication();
        FunFeedManager.getInstance().init(app, feedKey, new CacheDirProvider() {
            @Override
            public boolean isCacheEnabled() {
                return true;
            }

            @Override
            public File getCacheDir() {
                return app.getCacheDir();
            }
        }, new EventReporter() {
            @Override
            public void trackEvent(String event, Map<String, Object> eventValues) {
                events.add(event + "=" + eventValues);
            }

            @Override
            public void trackEvent(String event) {
                events.add(event);
            }

            @Override
            public void trackEvent(String event, int eventValue) {
                events.add(event + "=" + eventValue);
            }

            @Override
            public void trackEvent(String event, boolean result) {
                events.add(event + "=" + result);
            }
        });
        FunFeedManager.getInstance().setReportListener(new ReportListener() {
            @Override
            public void onReport(int level, String tag, String message) {
                events.add(message);
            }
        });
        return app;
    }

    public static int count(String prefix) {
        int count = 0;
        for (String event : new ArrayList<>(events)) {
            if (event.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
