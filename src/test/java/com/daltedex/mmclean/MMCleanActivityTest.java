/*
 * Exercises the memory-clean page through MemoryManager the way a host does. setUp drops the
 * manager singleton, marks AdManager initialized and records every CleanListener callback into
 * heard. A test may deposit an ad under an id and give that id to the scene. It then starts a
 * clean of an animation type and duration and runs the activity started from the application.
 * Moving the main looper past the animation, the tests check the landing or result views, the
 * callback order and whether the page finishes. They cover rocket, black_hole and bubbles, a
 * disabled scene, back and a package change.
 */
package com.daltedex.mmclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.mmclean.blackhole.BlackHoleView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.NativeInterstitialAds;
import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MMCleanActivityTest {
    /**
     * Callback words in arrival order, so whole sequences such as [start, show, close] can be
     * compared.
     */
    private final List<String> heard = new ArrayList<>();
    private Application app;
    private MemoryManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager is a private static singleton; nulling it makes getInstance build a new one
        // on this test's application, with a new scene and listener.
        Field instance = MemoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager.sInitialized = true;
        manager = MemoryManager.getInstance(app);
        manager.setCleanListener(new CleanListener() {
            public void onCleanStart() { heard.add("start"); }
            public void onSceneFinish() { heard.add("finish"); }
            public void onSceneDone() { heard.add("done"); }
            public void onAdClick() { heard.add("click"); }
            public void onAdClose() { heard.add("close"); }
            public void onAdShow() { heard.add("show"); }
        });
    }

    @After
    public void tearDown() {
        AdManager.sInitialized = false;
    }

    /** Starts a clean the way a host does and runs the activity it starts. */
    private MMCleanActivity clean(String type, long durationMs) {
        // anim_type chooses the animation and anim_duration its length in ms; the activity the
        // manager starts is read back from the application's shadow.
        manager.startClean(app, new Intent().putExtra("anim_type", type).putExtra("anim_duration", durationMs));
        return Robolectric.buildActivity(MMCleanActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Moves the main looper's clock by ms and runs what falls due, which is how animations reach
     * their end.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private NativeAds ad() {
        return new FacebookNativeAds(new NativeAd(app, "clean"), new AdsSourceInfo(1), 60000, 0);
    }

    /**
     * The ad is deposited under id and the same id is given to the scene, which is where the page
     * looks for it; the disabled-scene test shows the ad stays deposited when the page does not
     * take it.
     */
    private void deposit(long id, Ads ad) {
        AdManager.getInstance().depositAd(id, ad);
        manager.getScene().setPendingAdDelay(id);
    }

    @Test
    public void rocketEndsInLandingWithTheAdAndClosesWithIt() {
        // A 1 s rocket with an ad: at 1.5 s the landing is the first child of the content's first
        // view, with a text ending in "MB " plus the clean-memory label, one ad view and child 2
        // as the close button.
        deposit(9, ad());
        MMCleanActivity activity = clean("rocket", 1000);
        idle(1500);

        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup landing = (ViewGroup) container.getChildAt(0);
        assertTrue(((TextView) landing.getChildAt(0)).getText().toString().endsWith("MB " + activity.getString(R.string.mmc_clean_memory)));
        assertEquals(1, ((ViewGroup) landing.getChildAt(1)).getChildCount());
        assertEquals("[start, show]", heard.toString());
        // Clicking close reports "close" after "show" and finishes the page.
        landing.getChildAt(2).performClick();
        assertEquals("[start, show, close]", heard.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blackHolePullsInstalledAppIconsAndWithoutAdFinishesAfterResult() {
        // An installed package with a red icon: the black hole shows that very drawable in
        // boost_icon_7_iv, and after the animation blackHoleView is GONE and the landing names a
        // size in MB.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        ColorDrawable icon = new ColorDrawable(Color.RED);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", icon);
        MMCleanActivity activity = clean("black_hole", 1000);
        idle(1500);

        assertSame(icon, ((ImageView) activity.findViewById(R.id.boost_icon_7_iv)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.blackHoleView).getVisibility());
        ViewGroup landing = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.landingContainer)).getChildAt(0);
        assertTrue(((TextView) landing.getChildAt(0)).getText().toString().contains("MB"));
        // With no ad only "start" is heard at first; 2 s later "done" follows and the page
        // finishes.
        assertEquals("[start]", heard.toString());
        idle(2000);
        assertEquals("[start, done]", heard.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blackHoleReplaysVisiblyAndStopsOnceDetached() {
        MMCleanActivity activity = clean("black_hole", 1000);
        idle(1500);
        BlackHoleView view = (BlackHoleView) activity.findViewById(R.id.blackHoleView);
        // Replaying makes the view fully opaque at once; removing it from its parent before the 1
        // s end keeps alpha at 1 and leaves a single landing.
        view.playAnimation(1000);
        assertEquals(1f, view.getAlpha(), 0f);

        // Detached before its end, it neither fades out nor ends the scene again.
        ((ViewGroup) view.getParent()).removeView(view);
        idle(1500);
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.landingContainer)).getChildCount());
    }

    @Test
    public void bubblesShowResultWithInterstitialAdUntilFinishBroadcast() {
        // The native ad is wrapped as an interstitial; bubbles ends in finishView instead of a
        // landing, with boostPageContainer INVISIBLE.
        deposit(11, new NativeInterstitialAds(ad()));
        MMCleanActivity activity = clean("bubbles", 1000);
        idle(5000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.finishView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.boostPageContainer).getVisibility());
        // The big size text equals the clean text plus " MB ", so both show the same number.
        assertEquals(((TextView) activity.findViewById(R.id.boostMemorySize)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_memory_clean)).getText() + " MB ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advCleanContainer).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adv_clean)).getChildCount());
        // The ad is placed in adv_clean and the order is start, show, done, yet the page stays
        // open until the finish broadcast is delivered.
        assertEquals("[start, show, done]", heard.toString());
        assertFalse(activity.isFinishing());
        manager.sendFinishBroadcast(app);
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledSceneFinishesWithoutTakingTheAd() {
        // A scene that reports itself disabled: the page finishes after the animation with start
        // then done, and the ad is still in AdManager, since withDrawAd(13) returns that same
        // object.
        manager.setScene(new MemoryManager.SceneConfig() {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        NativeAds ad = ad();
        deposit(13, ad);
        MMCleanActivity activity = clean("rocket", 1000);
        idle(1500);

        assertTrue(activity.isFinishing());
        assertEquals("[start, done]", heard.toString());
        assertSame(ad, AdManager.getInstance().withDrawAd(13));
    }

    @Test
    public void backDuringTheAnimationEndsTheSceneUnfinished() {
        // Back at 1 s of a 3 s rocket makes the page finish with "finish" instead of "done".
        MMCleanActivity activity = clean("rocket", 3000);
        idle(1000);
        activity.onBackPressed();
        idle(5000);

        assertTrue(activity.isFinishing());
        assertEquals("[start, finish]", heard.toString());
    }

    @Test
    public void packageChangeRefreshesTheInstalledApps() {
        // The added package is seen only after ACTION_PACKAGE_ADDED with a package: uri is
        // delivered, so the manager refreshes its list on that broadcast.
        assertFalse(manager.getInstalledPackages().contains("com.example.maps"));
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        idle(0);

        assertTrue(manager.getInstalledPackages().contains("com.example.maps"));
    }
}
