/*
 * Checks values that Settings derives from its stored fields: the snooze time seen by an EventBus
 * listener, the daily goal from weight, gender and an adjustment, ml/oz and kg/lb conversion, and
 * the day's drunk total from a list of drinks. Each test writes settings through setters,
 * recomputes where needed, and reads the result back through getters. The tests that switch to fl
 * oz set units back to ml before they end.
 */
package com.gallarel.drinkclock;

import static org.junit.Assert.assertEquals;

import com.gallarel.drinkclock.Utils.VolumeUnits;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.Arrays;

public class SettingsRulesTest extends AppTestBase {

    /**
     * Registered on the default EventBus only while the setter runs. heard keeps what Settings
     * returns at the moment a TextItem event arrives, so it equals the new time only if the value
     * was stored before the event was posted. If no event comes, it stays 0 and the assertion
     * fails.
     */
    public static class SnoozeListener {
        long heard;

        @Subscribe
        public void onEvent(TextItem item) {
            heard = Settings.getNextDrinkingTimeWithSnooze();
        }
    }

    /** The snooze time's change event comes after the change, so its listeners read the new time. */
    @Test
    public void snoozeTimeListenersReadTheNewTime() {
        SnoozeListener listener = new SnoozeListener();
        EventBus.getDefault().register(listener);
        try {
            Settings.setNextDrinkingTimeWithSnooze(123456789L);
        } finally {
            // Unregistering in finally keeps this listener off the process-wide bus even if the
            // setter throws, so later tests see no leftover subscriber.
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(123456789L, listener.heard);
    }

    private static float goalFor(float weight, int gender, float differ) {
        // All three setters run before loadSettings so that the goal is recomputed from the new
        // values. Example: 60 kg, gender 1 and an adjustment of 0 give 60 × 35 = 2100.
        Settings.setWeight(weight);
        Settings.setGender(gender);
        Settings.setGoalDrinkingDiffer(differ);
        Settings.loadSettings();
        return Settings.getDailyGoal();
    }

    @Test
    public void goalIsWeightTimes35ForFemaleAnd40OtherwisePlusTheAdjustment() {
        // Gender 1 uses 35 ml/kg (60 × 35 = 2100). Genders 0 and -1 both use 40 ml/kg (60 × 40 =
        // 2400, 50 × 40 = 2000). An adjustment of -200 is added to 2400, giving 2200.
        assertEquals(2100, goalFor(60, 1, 0), 0.01f);
        assertEquals(2400, goalFor(60, 0, 0), 0.01f);
        assertEquals(2000, goalFor(50, -1, 0), 0.01f);
        assertEquals(2200, goalFor(60, 0, -200), 0.01f);
    }

    @Test
    public void unitsConvertBothWaysAndTheGoalFollowsTheUnit() {
        assertEquals(16.907f, VolumeUnits.mlToOz(500), 0.001f);
        assertEquals(237, VolumeUnits.ozToMl(8));
        assertEquals(110.231f, VolumeUnits.kgToLb(50), 0.001f);
        assertEquals(50, VolumeUnits.lbToKg(110.231f), 0.001f);
        // Called only for its side effect: it leaves a 2000 ml goal (50 × 40) for
        // getDailyGoalInUnit to convert.
        goalFor(50, 0, 0);
        Settings.setUnits(1);
        assertEquals(VolumeUnits.mlToOz(2000), VolumeUnits.getDailyGoalInUnit(), 0.001f);
        Settings.setUnits(0);
        assertEquals(2000, VolumeUnits.getDailyGoalInUnit(), 0.001f);
    }

    /** The day's total sums each drink's share of its cup, in ml, shown in the chosen unit. */
    @Test
    public void dailyTotalSumsCupSharesAndSkipsUnknownCups() {
        DwCup cup = presetCup();
        // Two drinks from the preset cup, 1 + 0.25 of it, total 375, so that cup holds 300 ml. The
        // drink pointing at cup id -5 matches no cup and adds nothing.
        Settings.computeDrankAmount(Arrays.asList(new DwDrinking(cup.getId(), 1f),
                new DwDrinking(cup.getId(), 0.25f), new DwDrinking(-5, 1f)));
        assertEquals(375, Settings.getDrankAmount(), 0.01f);
        Settings.setUnits(1);
        assertEquals(VolumeUnits.mlToOz(375), Settings.getDrankAmount(), 0.01f);
        Settings.setUnits(0);
        // A null list resets the total to zero rather than throwing.
        Settings.computeDrankAmount(null);
        assertEquals(0, Settings.getDrankAmount(), 0f);
    }
}
