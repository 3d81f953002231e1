/*
 * Drives the first-run flow under Robolectric. The welcome button starts DrinkGuideActivity; its
 * first page takes the weight, unit and gender; Done stores the profile and moves to page two; a
 * second Done starts MainActivity. A second test sends a sideways drag that starts over the unit
 * control into the pager and checks that no page moved.
 */
package com.gallarel.drinkclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.drinkclock.Utils.VolumeUnits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class WelcomeGuideTest extends AppTestBase {

    /** Welcome pages, then the guide: 110 lbs and female give the goal from 49.9 kg at 35 ml/kg. */
    @Test
    public void welcomeThenGuideStoresTheProfileAndOpensMain() {
        // Zeroing the adjustment makes the stored goal exactly weight × 35, so an adjustment left
        // over from another test cannot shift the final check.
        Settings.setGoalDrinkingDiffer(0);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.wel_btn).performClick();
        Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DrinkGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        DrinkGuideActivity guide = Robolectric.buildActivity(DrinkGuideActivity.class, guideIntent).setup().get();
        ((EditText) guide.guideView1.findViewById(R.id.weight)).setText("110");
        DrinkGuideActivity.handleUnitMenuItemClick(guide, new RoboMenuItem(R.id.lbs));
        DrinkGuideActivity.handleGenderMenuItemClick(guide, new RoboMenuItem(R.id.female));
        guide.findViewById(R.id.done).performClick();

        float kg = VolumeUnits.lbToKg(110);
        assertEquals(1, Settings.getUnits());
        assertEquals(1, Settings.getGender());
        assertEquals(kg, Settings.getWeight(), 0.01f);
        // The 0.5 ml tolerance covers float rounding of about 49.9 × 35 ≈ 1746.
        assertEquals(kg * 35, Settings.getDailyGoal(), 0.5f);
        assertEquals("2/2", ((TextView) guide.findViewById(R.id.step)).getText().toString());

        // Page two is the last one ("2/2"), so this second Done leaves the guide for MainActivity.
        guide.findViewById(R.id.done).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** A drag that starts on the unit choice moves no page. */
    @Test
    public void guidePagesDoNotFollowADragOverTheirViews() {
        DrinkGuideActivity guide = Robolectric.buildActivity(DrinkGuideActivity.class).setup().get();
        // Idling lets layout run, so getLocationInWindow returns real positions.
        idle(100);
        int[] pager = new int[2];
        int[] unit = new int[2];
        guide.pager.getLocationInWindow(pager);
        guide.guideView1.findViewById(R.id.unit).getLocationInWindow(unit);
        // The touch point sits 10 px inside the unit view's corner. It is expressed relative to
        // the pager because events dispatched to the pager are read in its coordinates.
        float x = unit[0] - pager[0] + 10, y = unit[1] - pager[1] + 10;
        guide.pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart and each 20 px further left, drag 200 px in all. That distance
        // would turn the page if the pager took the drag.
        for (int i = 1; i <= 10; i++) {
            guide.pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        assertEquals(0, guide.pager.getScrollX());
    }
}
