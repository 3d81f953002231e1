/*
 * Runs the bubbles cleaning animation alongside a counter that climbs to the boost size. It then
 * shows that size in BubblesFinishView, or finishes the activity when the scene config is
 * disabled. The boost size is computed once in start and shared by the counter and the result,
 * because each getBoostMemorySize call draws a new random part. The finish view's animation
 * listener marks completion, and its ad listener relays show, click and close to MemoryManager.
 */
package com.daltedex.mmclean;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.daltedex.mmclean.bubbles.AnimView;
import com.daltedex.mmclean.bubbles.anim.BubbleAnimView;
import com.daltedex.mmclean.ui.BubblesFinishView;

public class BubblesScene implements CleanScene {
    private View boostContainer;
    private AnimView animView;
    private BubblesFinishView finishView;
    /**
     * Set only from the finish view's onAnimationFinished, so it stays false on the disabled path.
     */
    private boolean finished;
    private long durationMs;
    private MemoryManager.MemoryStats stats;

    public BubblesScene(long durationMs, MemoryManager.MemoryStats stats) {
        this.durationMs = durationMs;
        this.stats = stats;
    }

    @Override
    public void start(Activity activity) {
        activity.setContentView(R.layout.activity_mmclean_bubbles);
        final MemoryManager memoryManager = MemoryManager.getInstance(activity);
        // Captured once so the counting text and showResult display the same number.
        final long boostMemorySize = memoryManager.getBoostMemorySize();
        boostContainer = activity.findViewById(R.id.boostPageContainer);
        animView = activity.findViewById(R.id.animView);
        finishView = activity.findViewById(R.id.finishView);
        animView.setAnimScene(new BubbleAnimView(activity));
        animView.setOnBubblesAnimationListener(new AnimView.OnBubblesAnimationListener() {
            @Override
            public void onBubblesAnimationEnd() {
                if (!activity.isFinishing()) {
                    // The boost page is hidden in both branches, before the config is checked.
                    boostContainer.setVisibility(View.INVISIBLE);
                    if(memoryManager.getScene().isEnabled()) {
                        finishView.showResult(boostMemorySize);
                    }else{
                        activity.finish();
                        MemoryManager.getInstance(activity).notifySceneDone();
                    }
                }
            }
        });
        // Posted 300 ms later, so the counter and the bubble animation start together after start
        // has returned.
        animView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateMemory(activity, boostMemorySize);
                animView.startAnimation(durationMs);
            }
        }, 300);

        finishView.setAnimListener(new BubblesFinishView.AnimListener() {
            @Override
            public void onAnimationFinished(boolean close) {
                // Marks the scene done and notifies whether or not the activity finishes; it
                // finishes only when close is true.
                finished = true;
                MemoryManager.getInstance(activity).notifySceneDone();
                if (!activity.isFinishing()) {
                    if (close) {
                        activity.finish();
                    }
                }
            }
        });

        finishView.setAdListener(new CleanAdListener() {
            @Override
            public void onAdsShow() {
                MemoryManager.getInstance(activity).notifyAdShow();
            }

            @Override
            public void onAdsClick() {
                MemoryManager.getInstance(activity).notifyAdClick();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onAdsClose() {
                // Unlike a click, closing the ad only notifies and leaves the activity open.
                MemoryManager.getInstance(activity).notifyAdClose();
            }
        });
    }

    private void animateMemory(Activity activity, long boostMemorySize) {
        final TextView memorySizeText = activity.findViewById(R.id.boostMemorySize);
        // Counts from 0 to the boost size over 2 s; for example, 195 shows 0 MB rising to 195 MB.
        // The cast keeps only the int range of the long.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) boostMemorySize).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                memorySizeText.setText(value + " MB ");
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        // All three listeners are cleared before the ad is released.
        finishView.setAnimListener(null);
        finishView.setAdListener(null);
        animView.setOnBubblesAnimationListener(null);
        finishView.releaseAd();
    }

    @Override
    public boolean isDone() {
        return finished;
    }
}
