/*
 * Checks that one call to the business SDK's setup leaves the news feed manager holding the
 * application, with its package name as the feed key, and that an event sent through the feed's
 * reporter lands in the analytics event list under a prefixed name, with its number stored as a
 * string.
 */
package com.daltedex.tark.funfeed.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.daltedex.business.bbase;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunFeedManagerTest {

    @Test
    public void businessSetupSetsTheFeedUpAndItsEventsReachAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        bbase.setup.initialize(app, null);

        FunFeedManager manager = FunFeedManager.getInstance();
        assertSame(app, manager.getAppContext());
        assertEquals(app.getPackageName(), manager.getFeedKey());

        manager.getEventReporter().trackEvent("DETAIL_SHOW", 3);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        // The newest entry is read, so events logged earlier by the setup don't matter.
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("/COMMERCIAL/NF/DETAIL_SHOW", last.first);
        assertEquals("3", last.second.getString("value"));
    }
}
