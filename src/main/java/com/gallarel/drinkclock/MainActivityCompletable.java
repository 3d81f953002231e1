package com.gallarel.drinkclock;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Has no state and is shared as one instance. Each subscription forwards its emitter to
 * MainActivity.initDailyDrank.
 */
final class MainActivityCompletable implements CompletableOnSubscribe {
    private static final MainActivityCompletable INSTANCE = new MainActivityCompletable();

    private MainActivityCompletable() {}

    public static CompletableOnSubscribe getInstance() {
        return INSTANCE;
    }

    @Override
    public void subscribe(CompletableEmitter e) throws Exception {
        MainActivity.initDailyDrank(e);
    }
}
