/*
 * Opens the weight screen with known settings, changes gender, weight and units through its
 * handlers, and checks that the shown daily goal follows and that saving writes the values back
 * and posts a "change_units" event on the default EventBus. With these settings the screen shows
 * 2400 ml for a 60 male and 1750 ml for a 50 female.
 */
package com.gallarel.drinkclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ChangeWeightActivityTest extends AppTestBase {

    /**
     * Subscriber that gathers the text of every TextItem posted while it is registered.
     */
    public static class Events {
        final List<String> texts = new ArrayList<>();

        @Subscribe
        public void onEvent(TextItem item) {
            texts.add(item.text);
        }
    }

    @Test
    public void genderWeightAndUnitsAreSavedAndAUnitChangeIsPosted() {
        // Known values are written and then loaded so the screen starts from them whatever earlier
        // tests left.
        Settings.setUnits(0);
        Settings.setGender(0);
        Settings.setWeight(60);
        Settings.setGoalDrinkingDiffer(0);
        Settings.loadSettings();
        ChangeWeightActivity activity = Robolectric.buildActivity(ChangeWeightActivity.class).setup().get();
        TextView goal = activity.findViewById(R.id.tv_setting_goal);
        assertEquals("2400ml", goal.getText().toString());

        // The static menu handlers are called directly with a fake menu item, so no popup menu is
        // needed.
        ChangeWeightActivity.handleGenderMenuItemClick(activity, new RoboMenuItem(R.id.female));
        ((EditText) activity.findViewById(R.id.edt_setting_weight)).setText("50");
        assertEquals("1750ml", goal.getText().toString());
        ChangeWeightActivity.handleUnitMenuItemClick(activity, new RoboMenuItem(R.id.fl));
        assertEquals(activity.getString(R.string.lbs),
                ((TextView) activity.findViewById(R.id.tv_setting_weight_unit_label)).getText().toString());

        Events events = new Events();
        // Registered only around the save click, so only posts made by saving are collected;
        // unregistered in finally even if the click throws.
        EventBus.getDefault().register(events);
        try {
            activity.findViewById(R.id.btn_setting_save).performClick();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, Settings.getGender());
        // Switching to lbs shows the weight rounded, which is read back.
        assertEquals(50, Settings.getWeight(), 0.05f);
        assertEquals(1, Settings.getUnits());
        // A tolerance of 2 ml allows for that rounding of the weight.
        assertEquals(1750, Settings.getDailyGoal(), 2f);
        assertTrue(events.texts.contains("change_units"));
        assertTrue(activity.isFinishing());
    }
}
