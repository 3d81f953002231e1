/*
 * Loads the cup data the first time the task runs in the process. On every run it then recomputes
 * today's drank amount from the stored drinkings and, if a callback is set, reports completion.
 */
package com.gallarel.drinkclock.refactoring.app.task;

import android.util.Log;

import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;

import org.xutils.common.Callback;

public class StartupTask implements Runnable {
    /**
     * Shared by all instances and set before CupManager init runs, so later runs in the same
     * process skip init.
     */
    public static volatile boolean initialized = false;

    private static final String TAG = StartupTask.class.getSimpleName();
    /**
     * Optional; when set, it gets true after every run, whether or not init happened on that run.
     */
    Callback.Callable<Boolean> callback;

    @Override
    public void run() {
        // the cup data is initialized only once per process
        if (!initialized) {
            initialized = true;
            Log.d(TAG, "run: drinkwater initialize task start");
            CupManager.getInstance().init();
            Log.d(TAG, "run: drinkwater initialize task finish");
        }
        // Runs on every call, not only the first, so the total follows the drinkings stored for
        // today.
        Settings.computeDrankAmount(StoreHub.getInstance().getDrinkingStore().getTodayDrinkings());
        if (null != callback) {
            callback.call(true);
        }

    }
}
