/*
 * Converts dp to pixels with the app's display density, rounding to nearest: 10 dp at density 2.75
 * gives 27.5 + 0.5, truncated to 28.
 */
package com.gallarel.drinkclock.Utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(float dp) {
        Context ctx = AppContext.getContext();
        return (int) (ctx.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
