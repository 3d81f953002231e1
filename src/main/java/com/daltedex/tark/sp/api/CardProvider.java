/*
 * Contract for a card source: refresh and visibility checks take a Context, and loadIcon returns a
 * paired string and Drawable.
 */
package com.daltedex.tark.sp.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;

public interface CardProvider {

    void refresh(Context context);

    boolean isVisible(Context context);

    String getTitle();

    Pair<String, Drawable> loadIcon(Context context);
}
