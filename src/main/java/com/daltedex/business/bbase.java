/*
 * A static facade holds the SDK's shared state. Setup.initialize must run first: it stores the
 * application context and records start times in SdkPrefs. It also registers the top-activity
 * tracker and starts the news feed, with Usage as its event reporter. Setup.start then starts ads
 * with the lazily loaded config, the tracer and the gbjs part, using the components placed in
 * Registry. Usage, config() and the dialogs all depend on the stored context. topActivity follows
 * the resumed activity, so the app wall has a window for its dialog.
 */
package com.daltedex.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.func.ads.AdHelper;
import com.daltedex.business.func.f.b.FeedbackListener;
import com.daltedex.business.func.f.b.RateListener;
import com.daltedex.business.func.gbjs.GbjsComponent;
import com.daltedex.business.func.gbjs.GbjsManager;
import com.daltedex.business.func.tracer.AppTracer;
import com.daltedex.business.utils.SdkPrefs;
import com.daltedex.tark.funfeed.sdk.CacheDirProvider;
import com.daltedex.tark.funfeed.sdk.EventReporter;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Map;

/**
 * Facade of the business SDK: set-up, usage events (to Firebase Analytics), the account config,
 * the rate guide, the app wall, the banner helper and logging.
 */
public class bbase {

    /**
     * The tag used by log(String).
     */
    private static final String TAG = "bbase";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the L suffix makes the whole product a long.
     */
    private static final long LONG_INACTIVE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static final Setup setup = new Setup();

    /**
     * Set by initialize and null until then, so config(), Usage and the feed's cache folder need
     * initialize to have run.
     */
    private static Context context;
    private static boolean debug;
    private static boolean longInactive;
    /**
     * Set on resume and cleared on pause by TopActivityTracker; null while no activity is in the
     * foreground.
     */
    private static Activity topActivity;
    /**
     * Filled by the first config() call and reused afterwards.
     */
    private static AccountConfig config;
    private static final Notification notification = new Notification();
    private static final Usage usage = new Usage();
    private static final Account account = new Account();
    private static final RateGuide rateGuide = new RateGuide();
    private static final AppWall appWall = new AppWall();
    private static final FeatureGuide featureGuide = new FeatureGuide();
    private static final AdHelper adHelper = new AdHelper();

    public static class Setup {

        public void initialize(Context ctx, Object appConfig) {
            context = ctx.getApplicationContext();
            long now = System.currentTimeMillis();
            // The previous start's time, or 0 on the very first start.
            long lastStart = SdkPrefs.getInstance().getLong("bbase_last_start_millis", 0L);
            // Example: a last start 8 days ago gives about 691,200,000 ms, which is more than
            // 604,800,000, so longInactive is true. A first start (0) always gives false.
            longInactive = lastStart != 0 && now - lastStart > LONG_INACTIVE_MILLIS;
            // Written after the comparison, so the check above sees the previous start rather than
            // this one.
            SdkPrefs.getInstance().putLong("bbase_last_start_millis", now);
            // Written only while still 0, so it keeps the first start ever; UserProperty counts
            // days from it.
            if (SdkPrefs.getInstance().getLong("bbase_first_start_millis", 0L) == 0) {
                SdkPrefs.getInstance().putLong("bbase_first_start_millis", now);
            }
            // Only an Application can register lifecycle callbacks; without one, topActivity stays
            // null and the app wall never shows.
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(new TopActivityTracker());
            }
            // The feed keeps the fetched daily news in the app's cache folder, so the lock screen's
            // news card has it again after the process restarts.
            FunFeedManager.getInstance().init(context, context.getPackageName(), new CacheDirProvider() {
                @Override
                public boolean isCacheEnabled() {
                    return true;
                }

                @Override
                public File getCacheDir() {
                    // Resolved from the stored application context on each call.
                    return context.getCacheDir();
                }
            }, usage);
        }

        /** Starts the SDK parts. */
        public void start() {
            // config() loads the asset here if no earlier call has; this needs the context set by
            // initialize.
            AdHelper.start(context, config());
            AppTracer.init();
            if (context instanceof Application) {
                // Registry.appTracer must be registered by this point (after AppTracer.init()), or
                // the call is made on null.
                Registry.appTracer.registerLifecycle((Application) context);
            }
            GbjsManager.init();
            // Likewise, Registry.gbjs must hold a component once GbjsManager.init() returns.
            Registry.gbjs.activate();
        }

        public void setDebug(boolean value) {
            // Enables log output; it is off by default.
            debug = value;
        }
    }

    /** Components of other SDK parts register here. */
    public static class Registry {
        private static AppTracer appTracer;
        private static GbjsComponent gbjs;

        /**
         * A later call replaces the earlier component.
         */
        public static void registerAppTracer(AppTracer tracer) {
            appTracer = tracer;
        }

        /**
         * Start activates whichever component was registered last.
         */
        public static void registerGbjs(GbjsComponent component) {
            gbjs = component;
        }
    }

    public static Context app() {
        return context;
    }

    public static Notification notification() {
        return notification;
    }

    public static Usage usage() {
        return usage;
    }

    public static AccountConfig config() {
        // AccountConfig.load never returns null, so later calls reuse the first result.
        if (config == null) {
            config = AccountConfig.load(context);
        }
        return config;
    }

    public static Account account() {
        return account;
    }

    public static RateGuide rateGuide() {
        return rateGuide;
    }

    public static AppWall appWall() {
        return appWall;
    }

    public static FeatureGuide featureGuide() {
        return featureGuide;
    }

    /** Banners and ad releases through the ad mediation SDK. */
    public static AdHelper adManager() {
        return adHelper;
    }

    /** True when the app had not been started for a week before this start. */
    public static boolean isLongInactive() {
        // Computed once per initialize and unchanged until the next one.
        return longInactive;
    }

    public static void log(String tag, String msg) {
        // Writes only after setDebug(true).
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static class Notification {
        /**
         * A resource id; 0 until setStatusIcon is called.
         */
        private int statusIcon;

        public void setStatusIcon(int icon) {
            statusIcon = icon;
        }

        public int getStatusIcon() {
            return statusIcon;
        }
    }

    /** Usage events, each handed to Firebase Analytics with its parameters. */
    public static class Usage implements EventReporter {

        public void record(String event, String value) {
            Bundle params = new Bundle();
            // The event carries a single parameter, named value.
            params.putString("value", value);
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        }

        public void recordData(String event, Map<String, ?> data) {
            Bundle params = new Bundle();
            // A null map sends the event with no parameters.
            if (data != null) {
                for (Map.Entry<String, ?> entry : data.entrySet()) {
                    // Each value becomes text through String.valueOf, so a null value becomes the
                    // text null and numbers arrive as strings.
                    params.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        }

        public void recordPath(String path) {
            // The path itself is the event name, sent with an empty parameter bundle.
            FirebaseAnalytics.getInstance(context).logEvent(path, new Bundle());
        }

        public void recordAdClick(int davinciId) {
            // Example: id 123 records event /B/AD_CLICK with value "123".
            record("/B/AD_CLICK", String.valueOf(davinciId));
        }

        /** Events are handed on as they come; nothing is pending. */
        public void flush() {
        }

        /** The news feed's events (FunFeedManager hands them here). */
        @Override
        public void trackEvent(String event, Map<String, Object> eventValues) {
            // Each overload maps onto record, recordData or recordPath, so feed events take the
            // same route as the SDK's own.
            recordData(event, eventValues);
        }

        @Override
        public void trackEvent(String event) {
            recordPath(event);
        }

        @Override
        public void trackEvent(String event, int eventValue) {
            // Ints and booleans travel as text in the value parameter.
            record(event, String.valueOf(eventValue));
        }

        @Override
        public void trackEvent(String event, boolean result) {
            record(event, String.valueOf(result));
        }
    }

    public static class Account {
        public boolean isVip() {
            // Always false; no account state is kept.
            return false;
        }
    }

    /** The rate guide: stars; four or five open the store page, fewer open a feedback mail. */
    public static class RateGuide {
        private RateListener rateListener;
        private FeedbackListener feedbackListener;
        /**
         * Used in the dialog title and the feedback mail subject; null until setAppName is called.
         */
        private String appName;

        public void setRateListener(RateListener listener) {
            rateListener = listener;
        }

        public void setFeedbackListener(FeedbackListener listener) {
            feedbackListener = listener;
        }

        public void setAppName(String name) {
            appName = name;
        }

        public void show(final Activity activity, final String feedbackEmail) {
            final RatingBar ratingBar = new RatingBar(activity);
            // Five stars in whole steps, so casting getRating to int gives 0 to 5.
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            // Later closes the dialog with no action; Submit passes the chosen stars to onRated.
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.bbase_rate_title, appName))
                    .setView(frame)
                    .setNegativeButton(R.string.bbase_rate_later, null)
                    .setPositiveButton(R.string.bbase_rate_submit, (dialog, which) ->
                            onRated(activity, (int) ratingBar.getRating(), feedbackEmail))
                    .show();
        }

        void onRated(Activity activity, int rate, String feedbackEmail) {
            // Example: three stars records event /B/RATE_3 with value "3". The event is recorded
            // even at 0 stars.
            usage().record("/B/RATE_" + rate, String.valueOf(rate));
            // With 4 or 5 stars, the rate listener is told first, then the store page of this
            // package opens.
            if (rate >= 4) {
                if (rateListener != null) {
                    rateListener.onRated(rate);
                }
                open(activity, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } else if (rate > 0) {
                if (feedbackListener != null) {
                    feedbackListener.onFeedback(rate);
                }
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
                mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.bbase_feedback_subject, appName));
                // open swallows ActivityNotFoundException, so with no mail or store app nothing
                // opens and only a debug log is written.
                open(activity, mail);
            }
        }
    }

    /** The app wall: the maker's other apps, on the store. */
    public static class AppWall {
        public void show() {
            // The event is recorded even when no dialog can be shown.
            usage().recordPath("/B/APP_WALL_SHOW");
            // Read once into a local, so the button's lambda keeps this activity even if the
            // tracker clears the field later.
            Activity activity = topActivity;
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.bbase_app_wall_title)
                        .setMessage(R.string.bbase_app_wall_message)
                        .setNegativeButton(R.string.bbase_rate_later, null)
                        .setPositiveButton(R.string.bbase_app_wall_open, (dialog, which) -> open(activity,
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + activity.getPackageName()))))
                        .show();
            }
        }
    }

    /**
     * The guide after the app's own first-run guide: asks once for the SDK's extras (lock screen,
     * notification and floating cards) and stores the answer.
     */
    public static class FeatureGuide {
        public void enableFeatures(Context ctx, boolean lockScreen, boolean notificationBar, boolean floating) {
            // The answer is stored once; every later call returns here without changing the stored
            // switches or recording again.
            if (SdkPrefs.getInstance().getBoolean("bbase_feature_guide_shown", false)) {
                return;
            }
            // The flag is set before the switches, so a repeat call cannot store a second answer.
            SdkPrefs.getInstance().putBoolean("bbase_feature_guide_shown", true);
            SdkPrefs.getInstance().putBoolean("bbase_feature_lock_screen", lockScreen);
            SdkPrefs.getInstance().putBoolean("bbase_feature_notification", notificationBar);
            SdkPrefs.getInstance().putBoolean("bbase_feature_floating", floating);
            usage().recordPath("/B/FEATURE_GUIDE");
        }
    }

    /**
     * Starts the intent; a missing handler is logged only while debug is on.
     */
    private static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log(TAG, "no activity for " + intent);
        }
    }

    private static class TopActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The most recently resumed activity becomes the top one.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only when the pausing activity is still the stored one, so a late pause of
            // another activity keeps the newer top.
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
