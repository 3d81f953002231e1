/*
 * Shows a full-screen splash while a startup task runs in the background, then opens MainActivity.
 * Two gates must both be open before leaving: a fixed 1500 ms delay, and a data-ready flag set 800
 * ms after the task finishes, when the drunk-day count is shown. Either gate may open first, and
 * each calls tryEnterMain, which checks both flags and a launched flag so MainActivity starts
 * once. A "from" extra on the launch intent is forwarded to MainActivity.
 */
package com.gallarel.drinkclock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.Utils.DailyEventRecorder;
import com.gallarel.drinkclock.Utils.Logger;
import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.bbase.UserPropertyHelper;
import com.gallarel.drinkclock.notification.NotificationScheduler;
import com.gallarel.drinkclock.refactoring.app.task.StartupTask;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;
import com.gallarel.drinkclock.shortcut.PinnedShortcutHelper;
import com.gallarel.drinkclock.shortcut.ShortcutHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class LaunchActivity extends AppCompatActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();

    private TextView dayCountView;
    /**
     * Gate flags, checked together in tryEnterMain; launched stops a second start.
     */
    private boolean delayElapsed;
    private boolean dataReady;
    private boolean launched;
    /**
     * Source tag from the "from" extra, passed on to MainActivity when non-empty.
     */
    private String fromSource;
    // Created on the main thread, so both delayed runnables and tryEnterMain run there and the
    // flags need no locking. Its runnables and the startup task end with the screen (onDestroy).
    private final Handler handler = new Handler();
    /**
     * Background startup chain, disposed in onDestroy so its completion callback does not run
     * after the screen is gone.
     */
    private Disposable startup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch_main);

        bbase.usage().record("/APP/LAUNCH_SHOW", UserPropertyHelper.getUserPropertyName());

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            try {
                // Any exception while reading the extra is ignored and leaves fromSource null,
                // which tryEnterMain treats as no source.
                fromSource = launchIntent.getStringExtra("from");
            } catch (Exception e) {
            }
        }

        bindViews();
        // Below API 26 the launch shortcut is created here; MainActivity.setupShortcut handles API
        // 26 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ShortcutHelper.createLaunchShortcut(this);
        }
        // Launches from a pinned shortcut log a page-view event every time, plus a unique-user
        // event through recordOnce.
        if (PinnedShortcutHelper.isFromPinnedShortcut(getIntent())) {
            Logger.logError(TAG, "enter from shortcut");
            bbase.usage().record("/APP/JK_CLICK_PV", UserPropertyHelper.getUserPropertyName());
            DailyEventRecorder.recordOnce("/APP/JK_CLICK_UV");
        }
        // Sets the minimum splash time. If the task takes 1000 ms, dataReady is set at about 1800
        // ms and the screen leaves then; if it takes 200 ms, this 1500 ms gate is the later one
        // and the screen leaves at 1500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                tryEnterMain();
            }
        }, 1500);
        startup = Completable
                .create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter e) throws Exception {
                        // Runs on the io scheduler, so the startup task and the drunk-day total
                        // query stay off the main thread; the total is cached in Settings for the
                        // splash to show.
                        new StartupTask().run();
                        Settings.setDrankDays(StoreHub.getInstance().getDrinkingStore().getTotalDrankDays());
                        e.onComplete();
                    }
                })
                // A failing task is printed and then counts as done, so the splash still goes on.
                .doOnError(Throwable::printStackTrace)
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The alarms are set once today's total is known.
                        initNotification();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dataReady = true;
                                showDayCount(Settings.getDrankDays());
                                findViewById(R.id.ll_container_drinkdays).setVisibility(View.VISIBLE);
                                tryEnterMain();
                            }
                        }, 800);

                    }
                });
        checkFirstRun();
    }

    @Override
    protected void onDestroy() {
        // Removes both pending delayed runnables, so tryEnterMain cannot start MainActivity after
        // this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        startup.dispose();
        super.onDestroy();
    }

    private void initNotification() {
        NotificationScheduler.rescheduleByMode(LaunchActivity.this);
    }

    private void checkFirstRun() {
        boolean firstRun = PrefsManager.getInstance().getBoolean("IS_FIRST_RUN", true);
        if (firstRun) {
        } else {
        }
    }

    private void tryEnterMain() {
        // Both gates must be open; launched is set first, so any later call does nothing.
        if (!launched && dataReady && delayElapsed) {
            launched = true;
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            if (!TextUtils.isEmpty(fromSource)) {
                intent.putExtra("from", fromSource);
            }
            startActivity(intent);
            finish();
            // Called right after startActivity and finish, so the switch fades instead of using
            // the default transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void bindViews() {
        dayCountView = findViewById(R.id.launch_drink_days);
    }

    private void showDayCount(int dayCount) {
        // Appending "" turns the int into text, so 12 becomes "12"; setText with a plain int would
        // treat it as a resource id.
        dayCountView.setText(dayCount + "");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
