/*
 * Feeds each value of a ValueAnimator built with ofFloat back into a CircleProgressBar. The boxed
 * Float is unboxed and passed to setProgress, which redraws the bar on every animation frame.
 */
package com.gallarel.drinkclock.widget;

import android.animation.ValueAnimator;

final class ProgressAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final CircleProgressBar progressBar;

    private ProgressAnimatorUpdateListener(CircleProgressBar circleBar) {
        this.progressBar = circleBar;
    }

    public static ValueAnimator.AnimatorUpdateListener create(CircleProgressBar circleBar) {
        return new ProgressAnimatorUpdateListener(circleBar);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progressBar.setProgress((float) animation.getAnimatedValue());
    }
}
