/*
 * Converts between millilitres and fluid ounces and between kilograms and pounds with fixed
 * factors, and gives cup capacities, unit labels and the daily goal in the unit Settings selects.
 */
package com.gallarel.drinkclock.Utils;

import com.gallarel.drinkclock.CApplication;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwCup;

public class VolumeUnits {
    public static float ozPerMl = 0.033814024f;
    public static float lbPerKg = 2.20462f;

    public static float mlToOz(float ml) {
        return ozPerMl * ml;
    }

    /**
     * Rounds to the nearest whole millilitre: 8 oz / 0.033814024 ≈ 236.6 returns 237.
     */
    public static long ozToMl(float oz) {
        return Math.round(oz / ozPerMl);
    }

    public static float kgToLb(float kg) {
        return lbPerKg * kg;
    }

    public static float lbToKg(float lb) {
        return lb / lbPerKg;
    }

    /**
     * A null cup counts as capacity 0.
     */
    public static float getCupCapacity(DwCup cup) {
        return cup == null ? 0 : cup.getCapacity(Settings.getUnits());
    }

    public static int getUnitLabelRes() {
        return Settings.isMetric() ? R.string.ml : R.string.oz;
    }

    /**
     * Only CUP_UNIT_TYPE_FLOZ gets the fluid-ounce label; every other type gets millilitres.
     */
    public static String getUnitLabel(int type) {
        return type == DwCup.CUP_UNIT_TYPE_FLOZ ? CApplication.getAppContext().getString(R.string.fl_oz)
                : CApplication.getAppContext().getString(R.string.ml);
    }

    public static float getDailyGoalInUnit() {
        // A dailyGoal of 2000 shows as about 67.6 oz in imperial units.
        return Settings.isMetric() ? Settings.getDailyGoal() : mlToOz(Settings.getDailyGoal());
    }
}
