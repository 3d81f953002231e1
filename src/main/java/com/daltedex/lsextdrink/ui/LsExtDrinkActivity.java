/*
 * A full-screen drink reminder page. It shows the slot out of eight with a tip and plays the
 * DripMaskView fill. When that animation ends, or the user presses back first, the page records
 * the drink time and swaps its content for a landing ad. Ad events are forwarded to DrinkManager's
 * listeners and close the page. An analytics event is sent whenever the page stops. By default the
 * window shows over the lock screen, and the ACTION_FINISH broadcast closes any open page.
 */
package com.daltedex.lsextdrink.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ch.ux.animate_landing_ad.LandingAdBuilder;
import com.ch.ux.animate_landing_ad.core.LandingAd;
import com.ch.ux.animate_landing_ad.core.LandingAdListener;
import com.daltedex.lsextdrink.DrinkManager;
import com.daltedex.lsextdrink.DrinkPrefs;
import com.daltedex.lsextdrink.DrinkTimeUtils;
import com.daltedex.lsextdrink.R;
import com.daltedex.lsextdrink.stats.EventTracker;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;

import java.util.HashMap;
import java.util.Map;

public class LsExtDrinkActivity extends Activity {

    /**
     * Action of the broadcast that DrinkManager.sendFinishBroadcast sends to close open drink
     * pages.
     */
    public static final String ACTION_FINISH = "com.daltedex.lsextdrink.ui.ACTION_FINISH";
    private DripMaskView dripMask;
    private RelativeLayout landingContainer;
    private ViewGroup rootView;

    private int drinkCount;
    private boolean topOnLockScreen;
    /**
     * Together with backPressed, this limits showLandingAd to one call per page.
     */
    private boolean animationFinished;
    private boolean backPressed;
    /**
     * Set by a back press and by the animator's cancel, which detaching also triggers, and
     * reported as the exit reason on stop.
     */
    private boolean animationCancelled;
    /**
     * Set by onAdReady whether or not the ad is ready. Until then, back presses after the ad
     * starts are ignored and onAdClosed does nothing.
     */
    private boolean landingReady;
    private LandingAd landingAd;
    private NativeAds nativeAds;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH.equals(intent.getAction())) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Disables the enter transition, and finish does the same for the exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        IntentFilter finishFilter = new IntentFilter(ACTION_FINISH);
        // Registered here and removed in onDestroy, so the receiver lives exactly as long as the
        // page.
        registerReceiver(finishReceiver, finishFilter);

        // Without the extra the current slot is used, so a launch at 10:20 gives 3.
        drinkCount = getIntent().getIntExtra("drink_times", -1);
        if (drinkCount == -1) {
            drinkCount = DrinkManager.getInstance().getDrinkCount();
        }
        // A slot of 0 or -1 closes the page, but finish only schedules the close, so the rest of
        // onCreate still runs and inflates the layout.
        if (drinkCount <= 0) {
            finish();
        }
        // Shows over the lock screen unless the caller passes false.
        topOnLockScreen = getIntent().getBooleanExtra("top_on_ls", true);

        if (topOnLockScreen) {
            //enable lock screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.activity_drink);

        rootView = findViewById(R.id.root);
        TextView drinkTimes = findViewById(R.id.drink_count);
        dripMask = findViewById(R.id.drip_mask);
        TextView drinkTip = findViewById(R.id.drink_tip);
        landingContainer = findViewById(R.id.landingContainer);

        drinkTip.setText(getDrinkTipText(drinkCount));

        dripMask.setWaveAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shows the ad once. If back was pressed, the ad is already showing; a finishing
                // or destroyed page (cancelled on detach) shows none.
                if (!animationFinished && !backPressed && !isFinishing() && !isDestroyed()) {
                    animationFinished = true;
                    showLandingAd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Slot 3, for example, shows "3/8".
        drinkTimes.setText(String.format("%s/8", drinkCount));
        dripMask.setWaveCount(drinkCount);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs each time the page leaves the screen, so one page can send this event more
        // than once.
        EventTracker listener = DrinkManager.getInstance().getStatsListener();
        if (listener != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("network_connected", DrinkTimeUtils.isNetworkConnected(this));
            if (topOnLockScreen) {
                extras.put("area", "lock_screen");
            }

            if (animationCancelled) {
                extras.put("exit_reason", "animation_interrupted");
            }
            listener.track("DKWATER_DRINK_SHOW", extras);
        }
    }

    @Override
    public void onBackPressed() {
        // Once the ad has started, back leaves only after the ad has reported readiness, and it
        // then tells listeners the ad closed. Before that, back is swallowed.
        if (animationFinished || backPressed) {
            if (landingReady) {
                super.onBackPressed();
                DrinkManager.getInstance().notifyAdClosed();
            }
            return;
        }

        // The first back press skips the rest of the fill. Pausing freezes the wave, and
        // backPressed stops a later animation end from starting a second ad.
        backPressed = true;
        animationCancelled = true;
        dripMask.pauseAnimation();
        showLandingAd();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private synchronized void showLandingAd() {
        // The finish message tells the user this slot's drink is taken.
        DrinkPrefs.setLastDrinkTime(this, System.currentTimeMillis());
        // Zero means no check time is known, so the builder gets whatever nativeAds already holds,
        // which is null on the page's first call.
        long lastCheckTime = DrinkManager.getInstance().getLastCheckTime();
        if (lastCheckTime > 0) {
            Ads preParseAds = AdManager.getInstance().withDrawAd(lastCheckTime);
            // Only an unexpired native ad is passed on; any other withdrawn ad is dropped.
            if (preParseAds != null && !preParseAds.isExpired() && preParseAds instanceof NativeAds) {
                nativeAds = (NativeAds) preParseAds;
            }
        }

        landingAd = new LandingAdBuilder()
                .withContext(getApplicationContext())
                .withThemeColor(Color.parseColor("#2fadeb"))
                .withNativeAds(nativeAds)
                .withMessage(getResources().getString(R.string.drink_water_finish_msg))
                .build(new LandingAdListener() {
                    @Override
                    public void onAdShown(int orientation) {
                        DrinkManager.getInstance().notifyAdShown();
                    }

                    // Click and skip finish the page before notifying, so listeners run while it
                    // is finishing.
                    @Override
                    public void onAdClicked(int orientation) {
                        finish();
                        DrinkManager.getInstance().notifyAdClicked();
                    }

                    @Override
                    public void onAdSkipped(int orientation) {
                        finish();
                        DrinkManager.getInstance().notifyAdSkipped();
                    }

                    // A close before readiness is reported does not finish the page.
                    @Override
                    public void onAdClosed(boolean byUser) {
                        if (landingReady) {
                            finish();
                            DrinkManager.getInstance().notifyAdClosed();
                        }
                    }

                    @Override
                    public void onAdReady(boolean ready) {
                        if (!ready) {
                            finish();
                        }
                        landingReady = true;
                    }
                });
        // Hides the drink content, so only the ad's view added to landingContainer is visible.
        rootView.setVisibility(View.GONE);
        landingContainer.addView(landingAd.getView());
        landingAd.show();
    }

    private String getDrinkTipText(int drinkCount) {
        String tip;
        // Counts 1 to 3 have their own strings. Any other count, such as 7, is formatted into the
        // over-3 template as "7".
        switch (drinkCount) {
            case 1:
                tip = getResources().getString(R.string.drink_times_tip_1);
                break;
            case 2:
                tip = getResources().getString(R.string.drink_times_tip_2);
                break;
            case 3:
                tip = getResources().getString(R.string.drink_times_tip_3);
                break;

            default:
                tip = String.format(getResources().getString(R.string.drink_times_tip_over3), String.valueOf(drinkCount));
                break;
        }
        return tip;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        if (landingAd != null) {
            // Only created once showLandingAd has run, so a page closed earlier has no ad to
            // destroy.
            landingAd.destroy();
        }
    }
}
