/*
 * Checks the lock-screen page activity. It covers the host's app card in the card slot, where a
 * tap either finishes the page or leaves an action pending until unlock, and the order of the
 * card's lifecycle calls. It also covers the drink reminder taking the slot at a drinking time,
 * finishing when the page is left unless it opened another page, the battery view's level,
 * charging flag and colours, and the row of the host's apps. Each test starts from reset SDK state
 * with the lock screen enabled under ad id 7, and the feed manager is dropped afterwards.
 */
package com.daltedex.tark.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.lsextdrink.DrinkPrefs;
import com.daltedex.lsextdrink.DrinkTimeUtils;
import com.daltedex.lsextdrink.ui.LsExtDrinkActivity;
import com.daltedex.tark.sp.api.CardListProvider;
import com.daltedex.tark.sp.api.CardProvider;
import com.daltedex.tark.sp.ui.BatteryBigView;
import com.daltedex.tark.sp.ui.LSCardView;
import com.daltedex.tark.sp.wrapper.CardAdapter;

import org.junit.After;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockScreenTestSupport.reset(app);
        LockScreenTestSupport.enable(app, 7);
    }

    @After
    public void tearDown() throws Exception {
        LockScreenTestSupport.dropFeed();
    }

    /**
     * Records taps and the order of its lifecycle calls; its finishes flag is the value onClick
     * returns, which decides whether the page finishes at once.
     */
    static class HostCard extends CardAdapter {
        boolean finishes;
        int clicks;
        final List<String> calls = new ArrayList<>();

        @Override
        public String getDescription(Context context) {
            return "Host card";
        }

        @Override
        public boolean isLarge() {
            return true;
        }

        @Override
        public boolean onClick(Context context, Intent intent) {
            clicks++;
            return finishes;
        }

        @Override
        public void onShown(Context context) {
            calls.add("shown");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onShow() {
            calls.add("show");
        }
    }

    /**
     * Builds the page and idles 2 seconds so delayed work, such as filling the card slot, has run.
     */
    private ActivityController<SPActivity> show() {
        ActivityController<SPActivity> controller = Robolectric.buildActivity(SPActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return controller;
    }

    /**
     * Returns the card in the slot, or null unless the container holds exactly one child.
     */
    private static View shownCard(SPActivity activity) {
        ViewGroup container = activity.findViewById(R.id.ls_card_container);
        return container.getChildCount() == 1 ? container.getChildAt(0) : null;
    }

    @Test
    public void theHostsAppCardIsShownAndItsTapFinishesThePageOrWaitsForTheUnlock() {
        HostCard card = new HostCard();
        SpSdk.setAppCard(card);
        SPActivity activity = show().get();

        View shown = shownCard(activity);
        assertTrue(shown instanceof LSCardView);
        assertEquals("Host card", ((TextView) shown.findViewById(R.id.description)).getText().toString());

        // With onClick returning false, the tap leaves an action pending and the page open until
        // the user-present broadcast arrives.
        shown.performClick();
        assertEquals(1, card.clicks);
        assertTrue(SPActivity.actionPending);
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With onClick returning true, the page finishes at once and a click event is logged.
        card.finishes = true;
        activity = show().get();
        shownCard(activity).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(LockScreenTestSupport.events(app).contains("RECOMMEND_CLICK"));
    }

    @Test
    public void theChosenCardIsResumedAndShownOnThePagesFirstShowing() {
        HostCard card = new HostCard();
        SpSdk.setAppCard(card);
        show();
        // On first showing the card gets onShown, then onResume, then onShow.
        assertEquals(Arrays.asList("shown", "resume", "show"), card.calls);
    }

    /** Local time 12:15 today, a drinking slot, whatever the machine's clock says. */
    private static void middayZone() throws Exception {
        // Picks the UTC offset that makes local time 12:15: offset = (735 - minutes since UTC
        // midnight) mod 1440, moved into -720..720. At 20:00 UTC, minutes is 1200, and (735 -
        // 1200) mod 1440 is 975; that is over 720, so it becomes -465 and the zone is GMT-07:45.
        long now = System.currentTimeMillis();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(now) % (24 * 60);
        long offset = ((12 * 60 + 15 - minutes) % (24 * 60) + 24 * 60) % (24 * 60);
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        TimeZone zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:%02d", offset / 60, Math.abs(offset % 60)));
        TimeZone.setDefault(zone);
        // The utility's static calendar already holds a zone, so it is given the new one as well.
        Field calendar = DrinkTimeUtils.class.getDeclaredField("calendar");
        calendar.setAccessible(true);
        ((Calendar) calendar.get(null)).setTimeZone(zone);
    }

    @Test
    public void drinkCardAsksToDrinkAndItsTapOpensTheDrinkPageOverTheLockScreen() throws Exception {
        // Saved so the changed default zone is restored in finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            middayZone();
            // The last drink was yesterday, so one is due in this slot.
            DrinkPrefs.setLastDrinkTime(app, System.currentTimeMillis() - 24 * 3600 * 1000L);
            // Both the drink reminder and a host card are on; the reminder takes the slot.
            SpSdk.setDkWaterEnabled(true);
            SpSdk.setAppCard(new HostCard());
            SPActivity activity = show().get();

            View shown = shownCard(activity);
            assertEquals(activity.getString(com.daltedex.lsextdrink.R.string.drink_reminder_title),
                    ((TextView) shown.findViewById(R.id.description)).getText().toString());
            shown.performClick();
            Intent drink = shadowOf(app).getNextStartedActivity();
            assertEquals(LsExtDrinkActivity.class.getName(), drink.getComponent().getClassName());
            // The drink page is asked to show over the lock screen, and the page is marked as
            // having launched it.
            assertTrue(drink.getBooleanExtra("top_on_ls", false));
            assertTrue(SPActivity.externalLaunch);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leavingThePageFinishesItUnlessACardOpenedAnotherPage() {
        ActivityController<SPActivity> controller = show();
        // With externalLaunch set, stopping the page leaves it running; resuming clears the flag,
        // so the next stop finishes it.
        SPActivity.externalLaunch = true;
        controller.pause().stop();
        assertFalse(controller.get().isFinishing());

        controller.restart().start().resume();
        assertFalse(SPActivity.externalLaunch);
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Reads a private instance field declared by the object's own class, not an inherited one.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Lays out and draws the view at 290 by 136 so its fill paint gets set, then reads that
     * paint's colour.
     */
    private static int fillColour(BatteryBigView view) throws Exception {
        view.layout(0, 0, 290, 136);
        view.draw(new Canvas(Bitmap.createBitmap(290, 136, Bitmap.Config.ARGB_8888)));
        return ((Paint) field(view, "progressPaint")).getColor();
    }

    @Test
    public void batteryShowsLevelAndChargingWithItsColours() throws Exception {
        LockScreenTestSupport.battery(app, 15, BatteryManager.BATTERY_STATUS_CHARGING);
        SPActivity activity = show().get();
        BatteryBigView battery = activity.findViewById(R.id.ls_battery);
        assertEquals(15, field(battery, "progress"));
        assertEquals(true, field(battery, "charging"));
        // At 15 percent and charging, the fill is green.
        assertEquals(Color.parseColor("#07f47c"), fillColour(battery));

        // Each case is a level, a charging flag and the expected colour: 10 or less is red even
        // when charging, 11 to 20 is yellow, and 21 and up is green.
        int[][] cases = {{10, 0, Color.RED}, {10, 1, Color.RED}, {11, 0, Color.YELLOW}, {20, 0, Color.YELLOW},
                {21, 0, Color.parseColor("#07f47c")}};
        for (int[] each : cases) {
            battery.setProgress(each[0]);
            battery.setCharge(each[1] == 1);
            assertEquals(each[0] + "%", each[2], fillColour(battery));
        }
    }

    /**
     * Builds a card provider with a fixed title and visibility, whose icon pair is its title and a
     * null drawable.
     */
    private static CardProvider app(final String title, final boolean visible) {
        return new CardProvider() {
            public void refresh(Context context) {
            }

            public boolean isVisible(Context context) {
                return visible;
            }

            public String getTitle() {
                return title;
            }

            public Pair<String, Drawable> loadIcon(Context context) {
                return new Pair<>(title, null);
            }
        };
    }

    @Test
    public void appRowShowsTheHostsAppsAndATapFinishesOrWaits() {
        final List<CardProvider> apps = Arrays.asList(app("Mail", true), app("Maps", false));
        SpSdk.setAppsProvider(new CardListProvider() {
            public List<CardProvider> getCards() {
                return apps;
            }
        });
        SPActivity activity = show().get();
        ViewGroup row = activity.findViewById(R.id.ls_apps);
        // Each provider gets a child in list order, including the one reporting itself invisible.
        assertEquals(2, row.getChildCount());
        assertEquals("Maps", ((TextView) row.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(LockScreenTestSupport.events(app).contains("APPS_SHOW"));

        // Tapping "Maps", whose provider reports not visible, leaves an action pending and the
        // page open; tapping "Mail" finishes the page.
        row.getChildAt(1).performClick();
        assertTrue(SPActivity.actionPending);
        assertFalse(activity.isFinishing());
        row.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
