/*
 * Drops decimals when the fraction is under 0.1, else keeps one in the default locale: 2.05 gives
 * "2", 2.46 gives "2.5".
 */
package com.gallarel.drinkclock.Utils;

import java.util.Locale;

public class FloatFormatter {

    public static String formatDecimal(float value) {
        int intValue = (int)value;
        return value - intValue < 0.1 ? String.valueOf(intValue) : String.format(Locale.getDefault(), "%10.1f", value).trim();
    }
}
