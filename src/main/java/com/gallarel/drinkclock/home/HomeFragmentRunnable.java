/*
 * A Runnable that calls refreshProgress on the fragment captured at creation. It lets a progress
 * refresh be posted or scheduled like any task.
 */
package com.gallarel.drinkclock.home;

final class HomeFragmentRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeFragmentRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeFragmentRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshProgress();
    }
}
