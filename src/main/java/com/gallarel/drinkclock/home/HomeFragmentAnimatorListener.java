/*
 * Passes each animation update to the static HomeFragment.onAnimationUpdate, together with the
 * fragment captured at creation. The fragment's handler therefore runs once for every frame the
 * animator produces.
 */
package com.gallarel.drinkclock.home;

import android.animation.ValueAnimator;

final class HomeFragmentAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final HomeFragment fragment;

    private HomeFragmentAnimatorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueAnimator.AnimatorUpdateListener create(HomeFragment fragment) {
        return new HomeFragmentAnimatorListener(fragment);
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation) {
        HomeFragment.onAnimationUpdate( fragment, animation );
    }
}
