/*
 * Robolectric tests of the lock-screen configuration: the shipped remote config read through
 * RemoteConfig.load, a JSON object parsed twice by LockScreenConfig.parseConfig, and
 * RecommendController's daily show count after a restart. at() builds today's timestamp at a given
 * hour and minute to probe time windows. ad() builds an Ads whose type is fixed, for testing
 * getSlideAdLimit.
 */
package com.daltedex.tark.sp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daltedex.tark.sp.LockScreenTestSupport;
import com.daltedex.tark.sp.SpSdk;
import com.daltedex.tark.sp.wrapper.CardWrapper;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockScreenConfigTest {

    /**
     * Only hour and minute are set, so the date, seconds and milliseconds come from the current
     * clock; at(12, 0) is today at 12:00 and some seconds.
     */
    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void shippedConfigIsReadUnderTheKeysTheCodePasses() {
        RemoteConfig.getInstance().load(RuntimeEnvironment.getApplication());
        LockScreenConfig config = RemoteConfig.getInstance().getLockScreenConfig();

        assertEquals(LockScreenConfig.ENABLE_TYPE_A, config.getLsEnableType());
        assertEquals(LockScreenConfig.SHOW_TYPE_A, config.getLsShow());
        assertTrue(config.isDisableGuide());
        assertEquals(2, config.getFeedAdIndexes().size());
        assertEquals(new LockScreenConfig.FeedAdIndex(2, true), config.getFeedAdIndexes().get(0));
        assertFalse(config.isWakeUpAuto());
        assertEquals(LockScreenConfig.SHOW_TYPE_B, config.getWakeUpShow());
        assertEquals(20, config.getWakeUpBattery());
        // Noon falls inside a configured wake-up window, while 23:30 falls in none, so the lookup
        // returns null.
        assertNotNull(config.findWakeUpTime(at(12, 0)));
        assertNull(config.findWakeUpTime(at(23, 30)));
        // 1800000 ms is 30 minutes.
        assertEquals(1800000L, config.getWakeupInterval());
    }

    @Test
    public void aSecondParseReplacesTheFirst() throws Exception {
        LockScreenConfig config = new LockScreenConfig();
        // The key "elbane" holds a non-number, so the enable type is expected to stay at
        // DEFAULT_ENABLE_TYPE.
        JSONObject json = new JSONObject("{\"egral_da_sdeef_neercs_kcol\":\"2,4\",\"llams_da_sdeef_neercs_kcol\":\"3\","
                + "\"emit_ediug\":\"08:00-09:00\",\"_edilsflurry\":3,\"elbane\":\"bad\"}");
        config.parseConfig(json);
        // A second parse of the same object tests that parsed lists are replaced, not appended to.
        config.parseConfig(json);

        // "2,4" gives two indexes and "3" gives one, so 3 entries; appending would give 6.
        assertEquals(3, config.getFeedAdIndexes().size());
        assertEquals(LockScreenConfig.DEFAULT_ENABLE_TYPE, config.getLsEnableType());
        // The guide window 08:00-09:00 contains 08:30 but not 20:30.
        assertNotNull(config.findGuideTime(at(8, 30)));
        assertNull(config.findGuideTime(at(20, 30)));
        // The slide limit of 3 applies to ad type 5; type 4 gets no slides.
        assertEquals(3, config.getSlideAdLimit(ad(5)));
        assertEquals(0, config.getSlideAdLimit(ad(4)));
    }

    @Test
    public void aNewDaysFirstCheckAfterARestartResetsYesterdaysStoredCount() throws Exception {
        // Clearing the PrefsCache singleton imitates a restart: the next getInstance builds it
        // again from stored preferences.
        LockScreenTestSupport.set(PrefsCache.class, "instance", null);
        LockScreenTestSupport.set(SpSdk.class, "enabled", true);
        SpSdk.setEnableChecker(RuntimeEnvironment.getApplication(), null);
        RemoteConfig.getInstance().load(RuntimeEnvironment.getApplication());
        PrefsCache.getInstance().putInt("news_times", 1);
        // A stored count of 1 with a last check one day (86400000 ms) ago stands for yesterday's
        // state.
        PrefsCache.getInstance().putLong("LS_CARD_CHECK_TIME", System.currentTimeMillis() - 86400000L);
        RecommendController controller = new RecommendController();
        // One news show a day is allowed, so with the stored count of 1 canShow could be true only
        // if the new day's first check resets the count.
        controller.onConfigChanged(new JSONArray("[{\"news\":{\"type\":3,\"times\":1}}]"));
        CardWrapper wrapper = new CardWrapper(RuntimeEnvironment.getApplication());
        // Binds the wrapper to the first configured card, the news slot.
        wrapper.applySlot(controller.getCards().get(0));

        assertTrue(controller.canShow(RuntimeEnvironment.getApplication(), wrapper));
    }

    /**
     * Overrides only getAdsType, so getSlideAdLimit can be tested per type without a loaded ad.
     */
    private static Ads ad(final int type) {
        return new Ads(new AdsSourceInfo(1), 60000, 1) {
            @Override
            public int getAdsType() {
                return type;
            }
        };
    }
}
