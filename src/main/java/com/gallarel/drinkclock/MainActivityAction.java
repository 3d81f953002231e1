package com.gallarel.drinkclock;

import io.reactivex.functions.Action;

/**
 * Has no state and is shared as one instance. run() forwards to
 * MainActivity.notifyDailyDrankInitialized.
 */
final class MainActivityAction implements Action {
    private static final MainActivityAction INSTANCE = new MainActivityAction();

    private MainActivityAction() {}

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() throws Exception {
        MainActivity.notifyDailyDrankInitialized();
    }
}
