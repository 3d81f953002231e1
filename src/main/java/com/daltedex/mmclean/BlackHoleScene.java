/*
 * Plays the black-hole cleaning animation with the given memory stats. When it ends, it either
 * swaps in a landing ad view or finishes the activity, depending on whether MemoryManager's scene
 * config is enabled. The animation-end listener drives that hand-off. The landing ad listener
 * turns ad and landing events into MemoryManager notifications and activity finishes. The done
 * flag is set only from the two landing callbacks, so isDone stays false if the config is disabled
 * or the user leaves before the landing ends.
 */
package com.daltedex.mmclean;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ch.ux.animate_landing_ad.LandingAdViewFactory;
import com.ch.ux.animate_landing_ad.landing.LandingAdListener;
import com.ch.ux.animate_landing_ad.landing.LandingAdView;
import com.daltedex.mmclean.blackhole.BlackHoleView;

public class BlackHoleScene implements CleanScene {
    private ViewGroup container;
    private BlackHoleView blackHoleView;
    private FrameLayout landingContainer;
    /**
     * Set by onLandingFinished and onLandingClosed and read through isDone, so the activity can
     * tell whether the scene ended on its own.
     */
    private boolean done;
    private LandingAdView landingAd;
    private long durationMs;
    private MemoryManager.MemoryStats stats;

    public BlackHoleScene(long durationMs, MemoryManager.MemoryStats stats) {
        this.durationMs = durationMs;
        this.stats = stats;
    }

    @Override
    public void start(Activity activity) {
        final MemoryManager memoryManager = MemoryManager.getInstance(activity);
        // Inflated with no parent because it becomes the whole content view; the views below are
        // then looked up through the activity.
        container = (ViewGroup) activity.getLayoutInflater()
                .inflate(R.layout.activity_mmclean_blackhole, null);
        activity.setContentView(container);

        blackHoleView = activity.findViewById(R.id.blackHoleView);
        landingContainer = activity.findViewById(R.id.landingContainer);

        // Created before any listener is attached, so the animation-end callback can always use
        // it.
        landingAd = new LandingAdViewFactory().create(activity);

        blackHoleView.setMMCleanInfo(stats);
        // Posted with a 100 ms delay, so playback begins only after start has returned and the
        // content view is in place.
        blackHoleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                blackHoleView.playAnimation(durationMs);
            }
        }, 100);
        blackHoleView.setBlackHoleAnimationListener(new BlackHoleView.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Nothing is added when the activity is already finishing, for example after back
                // was pressed mid-animation.
                if (!activity.isFinishing()) {
                    if(memoryManager.getScene().isEnabled()) {
                        // getNativeAd consumes the pending ad id, so only this call can find the
                        // ad; getBoostText draws a new random size on each call.
                        landingAd.setResultText(memoryManager.getBoostText()).setNativeAds(memoryManager.getNativeAd());
                        blackHoleView.setVisibility(View.GONE);
                        View view = landingAd.getView();
                        // A semi-transparent black backdrop behind the landing content, laid over
                        // the container in place of the hidden black hole.
                        view.setBackgroundColor(Color.parseColor("#b0000000"));
                        landingContainer.addView(view);
                        landingAd.startAnimation();
                    }else{
                        activity.finish();
                        // The notification follows the finish request, and done is left false on
                        // this path.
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
                    // When b is true the activity is left open, but the scene is still reported
                    // done.
                    if (!b) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        // Listeners are detached before the ad is released, so no callback reaches a scene that is
        // being torn down.
        blackHoleView.setBlackHoleAnimationListener(null);
        landingAd.setListener(null);
        landingAd.release();
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
