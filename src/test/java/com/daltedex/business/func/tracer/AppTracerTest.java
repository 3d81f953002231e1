/*
 * Robolectric tests of the page-duration tracing done by AppTracer. Each test resets the tracer
 * singleton, starts the SDK and reads the registered tracer. It drives a PageActivity that hosts a
 * BBaseFragment named "page", advances the main looper clock by whole seconds, and then checks the
 * "duration_collect" events logged for the activity and the fragment.
 */
package com.daltedex.business.func.tracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;

import com.daltedex.business.base.BBaseFragment;
import com.daltedex.business.bbase;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so the tracer's clock is the one the main looper advances.
@Config(application = Application.class, instrumentedPackages = "com.daltedex.business.func.tracer")
public class AppTracerTest {

    /**
     * The savedInstanceState check keeps a restored fragment from being added a second time.
     */
    public static class PageActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(new PageFragment(), "page").commitNow();
            }
        }
    }

    public static class PageFragment extends BBaseFragment {
        @Override
        public String getFragmentName() {
            return "page";
        }
    }

    private AppTracer tracer;

    @Before
    public void startSdk() throws Exception {
        // The tracer is a process-wide singleton: each test starts the SDK on its own application.
        Field instance = AppTracer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        bbase.setup.initialize(app, null);
        bbase.setup.start();
        // Reads the tracer the SDK stored in the static appTracer field of bbase.Registry.
        Field registered = bbase.Registry.class.getDeclaredField("appTracer");
        registered.setAccessible(true);
        tracer = (AppTracer) registered.get(null);
        // Cleared after start, so only events caused by the test remain.
        FirebaseAnalytics.getInstance(app).events.clear();
    }

    /**
     * Keeps the duration events whose page_name matches, in logged order.
     */
    private List<Bundle> durations(String page) {
        List<Bundle> found = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events) {
            if (event.first.equals("duration_collect") && page.equals(event.second.getString("page_name"))) {
                found.add(event.second);
            }
        }
        return found;
    }

    private static long seconds(Bundle duration) {
        // The duration is logged in milliseconds; integer division gives whole seconds, for
        // example "3000" gives 3.
        return Long.parseLong(duration.getString("duration")) / 1000;
    }

    private static void wait(int seconds) {
        // Advances the main looper by whole seconds and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void pageDurationIsRecordedWhenTheAppGoesToTheBackground() {
        // setup drives the activity through create, start, resume and visible.
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
        String pageSession = tracer.getPageSessionId();
        // A shown page has a real session id, not "0".
        assertNotEquals("0", pageSession);
        wait(3);

        // Going to the background logs one 3-second duration for the activity and one for the
        // fragment, then sets the session id to "-1".
        page.pause().stop();

        List<Bundle> recorded = durations("PageActivity");
        assertEquals(1, recorded.size());
        assertEquals(3, seconds(recorded.get(0)));
        assertEquals("PageActivity", recorded.get(0).getString("to_page"));
        assertEquals(1, durations("page").size());
        assertEquals("-1", tracer.getPageSessionId());

        // Returning to the foreground starts a session id that differs from both "-1" and the
        // first one.
        page.start().resume();
        assertNotEquals("-1", tracer.getPageSessionId());
        assertNotEquals(pageSession, tracer.getPageSessionId());
    }

    @Test
    public void pageResumedAfterConfigurationChangeIsTimedAgain() {
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
        // 2 seconds before the orientation change and 3 seconds after it.
        wait(2);
        Configuration landscape = new Configuration(page.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        page.configurationChange(landscape);
        wait(3);

        page.pause();
        // The change does not split the durations.
        assertEquals(5, seconds(durations("page").get(0)));
        assertEquals(5, seconds(durations("PageActivity").get(0)));

        // Later resumes start a new duration.
        page.resume();
        wait(1);
        page.pause();
        // The second entry of each page is the 1 second since the resume.
        assertEquals(1, seconds(durations("page").get(1)));
        assertEquals(1, seconds(durations("PageActivity").get(1)));
    }
}
