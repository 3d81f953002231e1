/*
 * Plays the rocket cleaning animation from the memory and app-count stats. When it ends, it
 * replaces the whole layout with a landing ad view, or finishes the activity when MemoryManager's
 * scene config is disabled. The landing ad listener maps ad show, click and close and the
 * landing's finish and close onto MemoryManager notifications and activity finishes. Only the
 * landing callbacks set the done flag that isDone reports. Both listeners are attached before
 * startRocket is called.
 */
package com.daltedex.mmclean;

import android.app.Activity;
import android.view.ViewGroup;

import com.ch.ux.animate_landing_ad.LandingAdViewFactory;
import com.ch.ux.animate_landing_ad.landing.LandingAdListener;
import com.ch.ux.animate_landing_ad.landing.LandingAdView;
import com.daltedex.mmclean.rocket.RocketView;

public class RocketScene implements CleanScene {
    private ViewGroup container;
    private RocketView rocketView;
    private LandingAdView landingAd;
    /**
     * Set only by the two landing callbacks, so it stays false on the disabled path or if the user
     * leaves early.
     */
    private boolean done;
    private long durationMs;
    private MemoryManager.MemoryStats memoryInfo;
    private MemoryManager.AppCountStats appInfo;

    public RocketScene(long durationMs, MemoryManager.MemoryStats memoryInfo, MemoryManager.AppCountStats appInfo) {
        this.durationMs = durationMs;
        this.memoryInfo = memoryInfo;
        this.appInfo = appInfo;
    }

    @Override
    public void start(Activity activity) {
        // Kept as a field because the landing hand-off empties it and reuses it as the ad's
        // parent.
        container = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.activity_mmclean_rocket_jet, null);
        activity.setContentView(container);

        rocketView = activity.findViewById(R.id.rocketView);

        landingAd = new LandingAdViewFactory().create(activity);

        rocketView.setMMCleanMemoryInfo(memoryInfo);
        rocketView.setMMCleanAppInfo(appInfo);
        rocketView.setOnRocketAnimationListener(new RocketView.OnRocketAnimationListener() {
            @Override
            public void onAnimationFinished() {
                if (!activity.isFinishing()) {
                    MemoryManager memoryManager = MemoryManager.getInstance(activity);
                    if (memoryManager.getScene().isEnabled()) {
                        // getNativeAd consumes the pending ad id, and getBoostText draws a new
                        // random size on each call.
                        landingAd.setResultText(memoryManager.getBoostText()).setNativeAds(memoryManager.getNativeAd());
                        // The rocket layout is removed entirely, leaving the landing ad view as
                        // the only child.
                        container.removeAllViews();
                        container.addView(landingAd.getView());
                        landingAd.startAnimation();
                    } else {
                        activity.finish();
                        // The notification follows the finish request, and done is not set here.
                        MemoryManager.getInstance(activity).notifySceneDone();
                    }
                }
            }
        });

        landingAd.setListener(new LandingAdListener() {
            @Override
            public void onAdShow(int i) {
                MemoryManager.getInstance(activity).notifyAdShow();
            }

            @Override
            public void onAdClick(int i) {
                MemoryManager.getInstance(activity).notifyAdClick();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onAdClose(int i) {
                MemoryManager.getInstance(activity).notifyAdClose();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onLandingFinished(boolean b) {
                done = true;
                MemoryManager.getInstance(activity).notifySceneDone();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onLandingClosed(boolean b) {
                done = true;
                MemoryManager.getInstance(activity).notifySceneDone();
                if (!activity.isFinishing()) {
                    // When b is true the activity stays open, though the scene is still reported
                    // done.
                    if (!b) {
                        activity.finish();
                    }
                }
            }
        });

        // Started directly, with no posted delay, once both listeners are in place.
        rocketView.startRocket(durationMs);
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        // Listeners are detached before the ad is released, so no callback reaches a released
        // scene.
        rocketView.setOnRocketAnimationListener(null);
        landingAd.setListener(null);
        landingAd.release();
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
