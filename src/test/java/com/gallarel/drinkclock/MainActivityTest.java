/*
 * Starts MainActivity through the shared app test base and checks its three tabs, the launcher
 * shortcut it pins, the app wall dialog and the rate guide shown on back. The guide's show count
 * and the rated flag live in preferences that outlive a test, so each test resets them first, and
 * each start clears Robolectric's dialog record so getLatestDialog() reports only dialogs from
 * that start.
 */
package com.gallarel.drinkclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.RatingBar;

import com.gallarel.drinkclock.Utils.PrefsManager;
import com.gallarel.drinkclock.reminder.ReminderFragment;
import com.gallarel.drinkclock.shortcut.PinnedShortcutHelper;
import com.gallarel.drinkclock.setttings.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Before
    public void resetRateGuide() {
        // Preferences persist between tests, so the guide's show count and rated flag are reset
        // before each one.
        PrefsManager.getInstance().putInt("rate_guide_show_times", 0);
        Settings.setHadRated(false);
    }

    private MainActivity start() {
        // Resetting the dialog record makes getLatestDialog() null unless this start or a later
        // action shows a dialog.
        ShadowDialog.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Half a second of looper time lets the screen's posted start-up work run.
        idle(500);
        return controller.get();
    }

    @Test
    public void threeTabsAndTheWindmillOpensTheAppWall() {
        // The flag is cleared so this start creates the pinned shortcut again.
        PrefsManager.getInstance().putBoolean("launch_shortcut_created", false);
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Paging through tabs 1 and 2 makes the pager create their fragments.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        idle(300);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReminderFragment));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingFragment));

        // From API 26 on, the main screen pins the launcher shortcut to the launch alias.
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();
        assertEquals("com.gallarel.drinkclock.LaunchAlias", shortcut.getComponent().getClassName());
        assertTrue(PinnedShortcutHelper.isFromPinnedShortcut(shortcut));

        activity.findViewById(R.id.app_wall).performClick();
        Dialog wall = ShadowDialog.getLatestDialog();
        assertNotNull(wall);
        assertTrue(wall.isShowing());
        // Opening the app wall hides the red dot on its button.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.red_point).getVisibility());
    }

    /** The rate guide shows on back at most twice in all; back then leaves the screen. */
    @Test
    public void backShowsTheRateGuideTwiceThenExits() {
        // Each round starts a new screen; the show count adds up in preferences across them.
        for (int i = 0; i < 2; i++) {
            MainActivity activity = start();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(2, PrefsManager.getInstance().getInt("rate_guide_show_times", 0));
        MainActivity activity = start();
        activity.onBackPressed();
        // After two showings, back no longer opens the guide.
        assertNull(ShadowDialog.getLatestDialog());
        // Back now leaves: at once, or after the exit ad's getExitAdDelay() ms when one was loaded.
        idle(3100);
        assertTrue(activity.isFinishing());
    }

    /** Four or five stars lead to the store and count as rated, so the guide never shows again. */
    @Test
    public void ratingEndsTheGuideAndOpensTheStore() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Five stars followed by the positive button counts as rated and opens the store page for
        // this package.
        findRating(dialog).setRating(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(Settings.isHadRated());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());

        MainActivity again = start();
        again.onBackPressed();
        // Once rated, back shows no guide at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Fewer stars lead to a feedback mail to the app's address. */
    @Test
    public void lowRatingOpensFeedbackMail() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two stars followed by the positive button opens a SENDTO mail to the feedback address
        // instead of the store.
        findRating(dialog).setRating(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getData().toString());
    }

    private static RatingBar findRating(AlertDialog dialog) {
        // The rating bar is the first child of the first child inside the dialog's custom-view
        // frame; a change to the guide's layout breaks this lookup.
        android.view.ViewGroup frame = (android.view.ViewGroup) dialog.findViewById(android.R.id.custom);
        android.view.ViewGroup holder = (android.view.ViewGroup) frame.getChildAt(0);
        return (RatingBar) holder.getChildAt(0);
    }
}
