package com.gallarel.drinkclock.refactoring.app.util.helper;

import java.util.Locale;

public class NumberFormatter {
    public static String formatNumber(float n) {
        int intPart = (int)n;
        // a fractional part below 0.1 is shown as a whole number
        boolean isInt = (n - intPart < 0.1);
        // For example, 2.05 gives "2" and 2.37 gives "2.4". trim() removes the padding that the
        // width of 10 adds.
        return isInt ? String.valueOf(intPart) : String.format(Locale.getDefault(), "%10.1f", n).trim();
    }
}
