/*
 * Contract for building a card view from a layout id and Context, with callbacks for when the view
 * is shown, hidden and released.
 */
package com.daltedex.tark.sp.api;

import android.content.Context;
import android.view.View;

public interface CardRenderer {

    int getLayoutId(Context context);

    View createView(Context context);

    void onShown();

    void onHidden();

    void onRelease();
}
