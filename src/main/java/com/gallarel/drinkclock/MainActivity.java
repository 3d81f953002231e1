/*
 * Hosts the app's three tabs (home, reminder and settings fragments) in a ViewPager with custom
 * tab views, plus a spinning windmill button that opens the app wall. onCreate marks the activity
 * as running in Settings, builds the tabs and windmill, and starts a background refresh whose
 * completion is observed on the main thread. onDestroy clears the running flag and the rating
 * callbacks. The rating guide may take over a back press; it shows at most once per instance and
 * twice overall, and stops once the user rates or sends feedback. Both the first and later launch
 * intents can select the settings tab through the "from" extra.
 */
package com.gallarel.drinkclock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.BBaseMainBaseActivity;
import com.daltedex.business.bbase;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.datashow.ChartFragment;
import com.gallarel.drinkclock.home.HomeFragment;
import com.gallarel.drinkclock.notification.NotificationScheduler;
import com.gallarel.drinkclock.reminder.ReminderFragment;
import com.gallarel.drinkclock.setttings.SettingFragment;
import com.gallarel.drinkclock.shortcut.ShortcutHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BBaseMainBaseActivity
        implements com.daltedex.business.func.f.b.RateListener,
        com.daltedex.business.func.f.b.FeedbackListener, com.daltedex.business.func.firebase.push.PushTarget {

    private static final String TAG = MainActivity.class.getSimpleName();

    private ViewPager viewPager;
    /**
     * True once this instance has shown the rating guide, so it appears at most once per instance.
     */
    private boolean rateGuideShown;
    private FrameLayout wallLayout;
    private View windmillView;
    private RotateAnimation windmillAnimation;
    /**
     * Dot on the windmill, hidden for good once the app wall has been opened.
     */
    View redPointView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "life onCreate: ");

        // The running flag is true while this activity exists and is cleared in onDestroy.
        Settings.setReminderNotificationShown(true);
        Settings.setMainActivityRunning(true);
        setContentView(R.layout.activity_main);
        rateGuideShown = false;
        // Clears IS_FIRST_RUN, the same key LaunchActivity.checkFirstRun reads.
        checkFirstLaunch();
        initTabs();
        initWindmill();
        reservedHook();
        scheduleInit();
        setupShortcut();
        // Runs after initTabs because handleIntent returns early while viewPager is null.
        handleIntent(getIntent());
        Settings.setLastEnterAppMillis(System.currentTimeMillis());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "life onNewIntent: ");
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "life onStart: ");
        NotificationScheduler.onMainActivityStart(this);
        // Stores the start time under an SDK preference key each time the activity starts.
        com.daltedex.business.utils.SdkPrefs.getInstance().putLong("last_main_activity_start_time", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The windmill animation is restarted on every resume.
        windmillView.startAnimation(windmillAnimation);
        Log.d(TAG, "life onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "life onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "life onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "life onDestroy: ");
        Settings.setMainActivityRunning(false);
        clearRateCallbacks();
    }

    @Override
    public void onBackPressed() {
        // When the rating guide is shown, the back press is consumed and the activity stays open.
        if (!showRateGuideIfNeeded()) {
            super.onBackPressed();
            Log.d(TAG, "life onBackPressed: ");
        }
    }

    /**
     * Returns true only when it shows the guide. A stored count of 0 shows it and saves 1, and 1
     * shows it and saves 2; at 2 or more it returns false, as it does once the user has rated.
     */
    private boolean showRateGuideIfNeeded() {
        if (rateGuideShown || Settings.isHadRated()) {
            return false;
        }
        PrefsManager prefs = PrefsManager.getInstance();
        int count = prefs.getInt("rate_guide_show_times", 0);
        if (count >= 2) {
            return false;
        }
        // Listeners are registered on each show and removed in clearRateCallbacks.
        bbase.rateGuide().setRateListener(this);
        bbase.rateGuide().setFeedbackListener(this);
        bbase.rateGuide().setAppName("Healthy Drinking");
        bbase.rateGuide().show(this, getString(R.string.feedback_email));
        rateGuideShown = true;
        prefs.putInt("rate_guide_show_times", count + 1);
        return true;
    }

    @Override
    public void onRated(int rate) {
        Settings.setHadRated(true);
        clearRateCallbacks();
    }

    @Override
    public void onFeedback(int rate) {
        // Feedback counts the same as a rating, so the guide is not offered again.
        Settings.setHadRated(true);
        clearRateCallbacks();
    }

    /**
     * Unregisters this activity from the rating guide; called on rate, on feedback and on destroy.
     */
    private void clearRateCallbacks() {
        bbase.rateGuide().setRateListener(null);
        bbase.rateGuide().setFeedbackListener(null);
    }

    private void handleIntent(Intent intent) {
        if (viewPager == null || intent == null) {
            return;
        }
        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            // The close-action source opens tab 2, the settings tab, without a scroll animation;
            // other sources keep the current tab.
            if (from.equals(OngoingNotifyConstants.CLOSE_CLICK_ACTION)) {
                viewPager.setCurrentItem(2, false);
            }
        }
    }

    private void setupShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutHelper.createLaunchShortcut(this);
        }
    }

    private void scheduleInit() {
        // Subscribes on the io scheduler and observes completion on the main thread.
        Completable.create(MainActivityCompletable.getInstance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivityAction.getInstance());
    }

    /**
     * Refreshes today's drunk amount in Settings and then signals completion; it touches no views,
     * so it can run on a background thread.
     */
    static void initDailyDrank(CompletableEmitter emitter) {
        Settings.refreshDrankAmount();
        emitter.onComplete();
    }

    /**
     * Announces over EventBus that the daily amount is ready; subscribers match on the TextItem's
     * text.
     */
    static void notifyDailyDrankInitialized() {
        EventBus.getDefault().post(new TextItem("finish_init_daily_dran"));
    }

    private void reservedHook() {
    }

    private void checkFirstLaunch() {
        boolean isFirstLaunch = PrefsManager.getInstance().getBoolean("IS_FIRST_RUN", true);
        if (isFirstLaunch) {
            PrefsManager.getInstance().putBoolean("IS_FIRST_RUN", false);
        }
    }

    private void initWindmill() {
        wallLayout = findViewById(R.id.app_wall);
        windmillView = findViewById(R.id.app_wall_windmill);
        // One full turn about the view's centre every 2500 ms; the linear interpolator keeps the
        // speed constant, and it repeats without end.
        windmillAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        windmillAnimation.setInterpolator(new LinearInterpolator());
        windmillAnimation.setDuration(2500);
        windmillAnimation.setRepeatCount(Animation.INFINITE);
        redPointView = findViewById(R.id.red_point);
        // The dot stays hidden once the app wall has been opened in any earlier session.
        if (com.daltedex.business.utils.SdkPrefs.getInstance().getBoolean("WINDMILL_RED_POINT_SHOWED", false)) {
            redPointView.setVisibility(View.GONE);
        }
        wallLayout.setOnClickListener(MainActivityClickListener.create(this));
    }

    static void handleAppWallClick(MainActivity activity, View view) {
        // The flag is saved before the app wall is shown, so the dot stays hidden on later
        // launches.
        com.daltedex.business.utils.SdkPrefs.getInstance().putBoolean("WINDMILL_RED_POINT_SHOWED", true);
        bbase.appWall().show();
        activity.redPointView.setVisibility(View.GONE);
    }

    private void initTabs() {
        viewPager = findViewById(R.id.viewpager);
        // Three fragment tabs; their indexes 0, 1 and 2 match the cases in createTab,
        // onPageSelected and handleIntent.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("首页", HomeFragment.class)
                        .add("提醒", ReminderFragment.class)
                        .add("设置", SettingFragment.class)
                        .create());
        viewPager.setAdapter(adapter);
        // The initial tab is recorded here because the page listener reports only later
        // selections.
        bbase.usage().record("/APP/TAB_HOME", UserPropertyHelper.getUserPropertyName());

        SmartTabLayout pagerTab = findViewById(R.id.viewpagertab);
        pagerTab.setCustomTabView(MainActivityTabProvider.getInstance());
        pagerTab.setViewPager(viewPager);
        pagerTab.setOnPageChangeListener(new TabPageListener());
    }

    /**
     * Builds one tab view and sets the icon for its position; positions outside 0 to 2 get no icon
     * set.
     */
    static View createTab(ViewGroup container, int position, PagerAdapter pagerAdapter) {
        View tabView = LayoutInflater.from(container.getContext()).inflate(R.layout.tab_view, container, false);
        ImageView iconView = tabView.findViewById(R.id.navigation1);
        switch (position) {
            case 0:
                iconView.setImageResource(R.drawable.ic_main_home);
                break;
            case 1:
                iconView.setImageResource(R.drawable.ic_main_reminder);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_main_settings);
                break;
            default:
                break;
        }
        return tabView;
    }

    class TabPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Records one usage event per selected tab.
            switch (position) {
                case 0:
                    bbase.usage().record("/APP/TAB_HOME", UserPropertyHelper.getUserPropertyName());
                    break;
                case 1:
                    // 页面切换实时更新数据
                    EventBus.getDefault().post(new TextItem("update_data"));
                    bbase.usage().record("/APP/TAB_DATA", UserPropertyHelper.getUserPropertyName());
                    // The data event records week when ChartFragment.dataPeriod is 1, and month
                    // for any other value.
                    if (ChartFragment.dataPeriod == 1)
                        bbase.usage().record("/APP/DATA_WEEK", UserPropertyHelper.getUserPropertyName());
                    else
                        bbase.usage().record("/APP/DATA_MONTH", UserPropertyHelper.getUserPropertyName());
                    break;
                case 2:
                    bbase.usage().record("/APP/TAB_SETTING", UserPropertyHelper.getUserPropertyName());
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * Exit-ad settings read by the base activity: enabled, a delay value of 3000, and the exit-ad
     * entry from bbase.config().
     */
    @Override
    protected boolean isExitAdEnabled() {
        return true;
    }

    @Override
    protected int getExitAdDelay() {
        return 3000;
    }

    @Override
    protected AccountConfig.ADBean getExitAd() {
        return bbase.config().getAds().getExitad();
    }

    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start this screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
