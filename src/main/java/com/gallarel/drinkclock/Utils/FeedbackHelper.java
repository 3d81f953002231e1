package com.gallarel.drinkclock.Utils;

import android.content.Context;

public class FeedbackHelper {

    /** The status bar's height, which a window placed from the top of the screen stays below. */
    public static int getTopOffset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
