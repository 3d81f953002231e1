/*
 * Hosts one bubble scene as its only child and drives it by animating the scene's "progress"
 * property from 0 to 1 with ObjectAnimator, which reaches setProgress by reflection. setAnimScene
 * must be called before startAnimation, because the animator targets whichever scene is held at
 * that moment. The listener is read only when the animation ends, so it can be set or replaced
 * while the animation plays.
 */
package com.daltedex.mmclean.bubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daltedex.mmclean.bubbles.anim.BubbleAnimView;

/**
 * Plays its bubble scene from start to end over the given duration, then tells its listener.
 */
public class AnimView extends FrameLayout {
    private BubbleAnimView scene;
    private OnBubblesAnimationListener listener;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimScene(BubbleAnimView scene) {
        // Drops any earlier scene, so only the new one is drawn.
        removeAllViews();
        this.scene = scene;
        addView(scene, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnBubblesAnimationListener(OnBubblesAnimationListener listener) {
        this.listener = listener;
    }

    public void startAnimation(long durationMs) {
        // The name "progress" must match BubbleAnimView.setProgress(float), or the animator finds
        // no setter to call.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scene, "progress", 0, 1);
        animator.setDuration(durationMs);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is optional; with none set, the end passes silently.
                if (listener != null) {
                    listener.onBubblesAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public interface OnBubblesAnimationListener {
        void onBubblesAnimationEnd();
    }
}
