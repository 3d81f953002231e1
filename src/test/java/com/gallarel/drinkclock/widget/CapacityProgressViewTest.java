/*
 * Checks under Robolectric that clicking the third step of CapacityProgressView reports 0.75 to
 * the change listener once, and selects the steps and bridges below it but not the fourth step.
 */
package com.gallarel.drinkclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gallarel.drinkclock.R;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CapacityProgressViewTest {

    @Test
    public void tapOnStepReachesListenerAndSelectsLowerSteps() {
        CapacityProgressView view = new CapacityProgressView(RuntimeEnvironment.getApplication());
        // The constructor inflates the layout; onFinishInflate wires the steps as when inflated from XML.
        view.onFinishInflate();
        final List<Float> heard = new ArrayList<>();
        // The listener collects every reported fraction, so the test can check both the count and
        // the value.
        view.setOnCapacityChangeListener(heard::add);

        view.findViewById(R.id.btn3).performClick();

        // One callback only: a single click must not notify twice.
        assertEquals(1, heard.size());
        assertEquals(0.75f, heard.get(0), 0f);
        // The view's own state must agree with what the listener heard.
        assertEquals(0.75f, view.getCurrentFraction(), 0f);
        assertTrue(view.findViewById(R.id.btn2).isSelected());
        assertTrue(view.findViewById(R.id.bridge2).isSelected());
        assertFalse(view.findViewById(R.id.btn4).isSelected());
    }
}
