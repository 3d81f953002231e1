/*
 * Checks two SDK paths through the app test base: usage events arrive in FirebaseAnalytics with
 * their value, and the account config comes from the default asset with its ad ids.
 */
package com.daltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.util.Pair;

import com.gallarel.drinkclock.AppTestBase;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class bbaseTest extends AppTestBase {

    /** Usage events end in the analytics stand-in with their value. */
    @Test
    public void usageEventsReachAnalytics() {
        // The value is stored under the "value" key of the event's bundle.
        bbase.usage().record("/APP/TEST_EVENT", "day3");
        Pair<String, Bundle> last = lastEvent();
        assertEquals("/APP/TEST_EVENT", last.first);
        assertEquals("day3", last.second.getString("value"));
        // An ad click records its id as the string "1002".
        bbase.usage().recordAdClick(1002);
        assertEquals("1002", lastEvent().second.getString("value"));
    }

    /** No fetcher exists: the account config comes from the default asset; nobody is VIP. */
    @Test
    public void defaultConfigAssetGivesTheAdIds() {
        assertFalse(bbase.account().isVip());
        // Ids 1001 for the exit ad and 1002 for the first other ad are the asset's values that
        // these asserts expect.
        assertEquals(1001, bbase.config().getAds().getExitad().getDavinciId());
        assertEquals(1002, bbase.config().getAds().getOthers().get(0).getDavinciId());
    }

    private static Pair<String, Bundle> lastEvent() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Reads the last entry of the events list of (name, params) pairs that FirebaseAnalytics
        // exposes here.
        return analytics.events.get(analytics.events.size() - 1);
    }
}
