/*
 * Drives the launch by advancing the main looper in 100 ms steps until the launcher activity
 * starts another one, for at most 200 rounds, then builds that activity from the recorded intent.
 * It saves the home screen and then each further ViewPager tab after letting it settle. Native
 * graphics mode makes drawing produce real pixels for the saved images.
 */
package com.gallarel.drinkclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (see README): Robolectric starts the app as Android would, the manifest's
 * CApplication, then the launcher activity, which goes on to MainActivity. Each screen reached is
 * saved as a PNG under target/screens. Not a test: it runs only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StubServer server;
    /**
     * Relative path, resolved against the working directory the run starts in.
     */
    private static final File SCREENS = new File("target/screens");

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start();
        System.setProperty("server.base.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("server.base.url");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        save(launcher, "1-launch");

        Intent next = null;
        // Up to 200 rounds of 100 ms looper time, about 20 s in all, before giving up.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException(launcher.getClass().getSimpleName() + " started nothing");
        }
        // The launcher is saved a second time once its timed work has run.
        save(launcher, "2-launch-days");
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        save(main, "3-main-home");
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Tab 0 was saved as the home screen; the numbering goes on from there, so tab 1 becomes
        // "4-main-tab1".
        for (int tab = 1; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab, false);
            settle();
            save(main, (3 + tab) + "-main-tab" + tab);
        }
    }

    /**
     * Ten rounds of 100 ms looper time, about 1 s, so posted work and animations can finish before
     * a screen is saved.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out at exactly the display size so the bitmap
        // matches the full screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
