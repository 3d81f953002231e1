/*
 * Tracks app sessions and page visits and reports page durations through bbase.usage(). A start
 * time is stored per page name on resume or on becoming visible. The duration is reported on pause
 * or on becoming hidden, unless a configuration change caused the pause. pageResumed holds each
 * page's last visibility, and pageConfigChanging lets the pause and resume of a configuration
 * change be skipped as a pair. After 30 seconds in the background a delayed task sets the app
 * session to "-1", and a foreground after more than 30 seconds creates a new session. Both
 * transitions are forwarded to a list of PageTracker listeners.
 */
package com.daltedex.business.func.tracer;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.IdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppTracer implements PageTracker, AppSessionTracker {
    private static volatile AppTracer instance;
    private static final Object lock = new Object();

    public static void init() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppTracer();
                }
            }
        }

        bbase.Registry.registerAppTracer(instance);
    }

    private Handler handler;
    private long appSessionStartTime;
    /**
     * elapsedRealtime at the last background; it starts at 0, so the first onAppForeground creates
     * a session unless the device booted less than 30 seconds earlier.
     */
    private long backgroundTime;
    private boolean registered;

    private ArrayMap<String, Long> pageStartTimes;
    /**
     * Per page: null means no visibility event has been seen yet, otherwise it holds the last
     * reported visibility; hidden pages neither start nor report timing on resume and pause.
     */
    private ArrayMap<String, Boolean> pageResumed;
    private ArrayMap<String, Boolean> pageConfigChanging;

    /**
     * Guarded by synchronizing on the list itself; the notify methods copy it under the lock and
     * call listeners outside it.
     */
    private final ArrayList<PageTracker> listeners;

    private String appSessionId;
    private String pageSessionId;

    /**
     * Posted on the main-thread handler 30 seconds after going to the background; onAppForeground
     * removes it if the app returns first.
     */
    private Runnable backgroundTimeoutTask = new Runnable() {
        @Override
        public void run() {
            bbase.log("AppTracerImpl", "App enter background over then MAX_ALLOWABLE_INTERVAL");
            appSessionId = "-1";
        }
    };

    private PageLifecycleCallbacks lifecycleCallbacks;

    private AppTracer() {
        handler = new Handler(Looper.getMainLooper());
        pageStartTimes = new ArrayMap<>();
        pageResumed = new ArrayMap<>();
        pageConfigChanging = new ArrayMap<>();
        listeners = new ArrayList<>();

        // Both ids read "0" until the first refresh, and "-1" marks a session ended by the
        // background rules.
        appSessionId = "0";
        pageSessionId = "0";

        lifecycleCallbacks = new PageLifecycleCallbacks(this);
    }

    @Override
    public synchronized void registerLifecycle(Application app) {
        // The registered flag, under the method lock, registers the callbacks at most once per
        // tracer; a null app is ignored.
        if (app != null && !registered) {
            registered = true;
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    public void markPageStart(String pageName) {
        // Overwrites any earlier start for the same name, so a restart measures from the latest
        // mark.
        pageStartTimes.put(pageName, System.currentTimeMillis());
    }

    @Override
    public void reportPageDuration(String pageName, boolean withPages) {
        long endTime = System.currentTimeMillis();

        // With no recorded start nothing is reported; the start is kept, so a second report
        // measures from the same start again.
        Long start = pageStartTimes.get(pageName);
        if (start != null) {
            // Example: start 1000 and end 4500 give a duration of 3500 ms.
            long duration = endTime - start;

            Map<String, Object> params = new HashMap<>();
            params.put("page_name", pageName);
            params.put("duration", duration);
            params.put("start_time", start);
            params.put("end_time", endTime);
            params.put("session_id", getAppSessionId());
            if (withPages) {
                // Empty page names from the callbacks are reported as null.
                String fromPage = !TextUtils.isEmpty(lifecycleCallbacks.getFromPage()) ? lifecycleCallbacks.getFromPage() : null;
                String toPage = !TextUtils.isEmpty(lifecycleCallbacks.getToPage()) ? lifecycleCallbacks.getToPage() : null;
                params.put("from_page", fromPage);
                params.put("to_page", toPage);
            }

            bbase.usage().recordData("duration_collect", params);

            bbase.log("AppTracerImpl", "[ trace: " + pageName + " ] " + params);
        }
    }

    @Override
    public void onPageResume(String pageName) {
        // A resume that follows a configuration-change pause is ignored once, so the running
        // duration is not restarted.
        Boolean isConfigChanging = pageConfigChanging.get(pageName);
        // Pairs with onFragmentPause: a pause during a configuration change sets this flag and
        // skips the report, and the following resume clears it and returns, so the kept start time
        // covers the whole change.
        if (isConfigChanging != null && isConfigChanging) {
            pageConfigChanging.put(pageName, false);
            return;
        }

        if (pageResumed.get(pageName) == null || pageResumed.get(pageName)) {
            refreshPageSession();
            markPageStart(pageName);
        }
    }

    @Override
    public void onFragmentPause(Fragment fragment, String pageName) {
        FragmentActivity ctx = fragment.getActivity();
        if (ctx != null && ctx.isChangingConfigurations()) {
            pageConfigChanging.put(pageName, true);
            return;
        }

        if (pageResumed.get(pageName) == null || pageResumed.get(pageName)) {
            reportPageDuration(pageName, false);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, String pageName, boolean visible) {
        Boolean isConfigChanging = pageConfigChanging.get(pageName);

        // First visibility events (null state) only store the state; later ones act only when
        // visibility actually flips on an added fragment. Example: state true then visible false
        // reports the duration; a following visible true starts a new page session and start time.
        if ((isConfigChanging == null || !isConfigChanging) && fragment.isAdded() && pageResumed.get(pageName) != null) {
            if (pageResumed.get(pageName) != visible) {
                if (visible) {
                    refreshPageSession();
                    markPageStart(pageName);
                }else {
                    reportPageDuration(pageName, false);
                }
            }
        }

        // Stored even when the checks above skipped acting, so the next event compares against it.
        pageResumed.put(pageName, visible);
    }

    public void refreshAppSession() {
        appSessionStartTime = SystemClock.elapsedRealtime();
        // A hash of the device id, the "_app_" tag and the current time, so each refresh yields a
        // new id.
        appSessionId = IdUtils.hash(IdUtils.getDeviceId(bbase.app()) + "_app_" + System.currentTimeMillis());

        bbase.log("AppTracerImpl", "refreshAppSessionId: " + appSessionId);
    }

    @Override
    public String getAppSessionId() {
        return appSessionId;
    }

    @Override
    public void refreshPageSession() {
        pageSessionId = IdUtils.hash(IdUtils.getDeviceId(bbase.app()) + "_page_" + System.currentTimeMillis());

        bbase.log("AppTracerImpl", "refreshPageSessionId: " + pageSessionId);
    }

    @Override
    public String getPageSessionId() {
        return pageSessionId;
    }

    @Override
    public void onAppForeground() {
        handler.removeCallbacks(backgroundTimeoutTask);
        // Example: background at 100000 ms and foreground at 125000 ms gives 25000, so the session
        // is kept; foreground at 140000 ms gives 40000, so the "-1" set by the timeout is replaced
        // with a new session.
        if (SystemClock.elapsedRealtime() - backgroundTime > 30000L) {
            refreshAppSession();
        }

        notifyForeground();
    }

    @Override
    public void onAppBackground() {
        backgroundTime = SystemClock.elapsedRealtime();
        handler.postDelayed(backgroundTimeoutTask, 30000L);

        // Set to "-1" while in the background; the next page resume or visible event refreshes it.
        pageSessionId = "-1";

        notifyBackground();
    }

    private void notifyBackground() {
        // Stays null when the list is empty, so no array is iterated.
        Object[] snapshot = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                snapshot = listeners.toArray();
            }
        }

        if (snapshot != null) {
            for (Object listener : snapshot) {
                ((PageTracker)listener).onAppBackground();
            }
        }
    }

    private void notifyForeground() {
        Object[] snapshot = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                snapshot = listeners.toArray();
            }
        }

        if (snapshot != null) {
            for (Object listener : snapshot) {
                ((PageTracker)listener).onAppForeground();
            }
        }
    }
}
