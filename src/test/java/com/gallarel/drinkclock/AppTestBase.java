package com.gallarel.drinkclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallarel.drinkclock.refactoring.app.task.StartupTask;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.repository.CupManager;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * App tests run through the manifest's CApplication; its ad SDK start reaches the stub server.
 * The app's singletons live on between tests, so each test sets the state it relies on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("server.base.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("server.base.url");
    }

    /** Runs the main looper for the given time, letting background work finish between steps. */
    protected static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The start-up task's cups, with the 300 ml preset as the current cup. */
    protected static DwCup presetCup() {
        Settings.setUnits(0);
        new StartupTask().run();
        for (DwCup cup : CupManager.getInstance().getCups(false)) {
            if (cup.isPreset() && cup.getCapacity(0) == 300) {
                Settings.setCurrentCapId(cup.getId());
                return cup;
            }
        }
        throw new AssertionError("no 300 ml preset cup");
    }

    /** Removes every drink of the given day from the store. */
    protected static void clearDrinks(long day) {
        List<DwDrinking> drinks = StoreHub.getInstance().getDrinkingStore().getDrinkingsOn(day);
        if (drinks != null) {
            for (DwDrinking d : drinks) {
                StoreHub.getInstance().getDrinkingStore().deleteDrinking(d.getId());
            }
        }
    }

    protected static DwDrinking drink(DwCup cup, float percent, long time) {
        DwDrinking drinking = new DwDrinking(cup.getId(), percent);
        drinking.setCreateTime(time);
        StoreHub.getInstance().getDrinkingStore().saveDrinking(drinking);
        return drinking;
    }
}
