/*
 * Contract with one method that binds data onto a given View.
 */
package com.daltedex.tark.sp.api;

import android.view.View;

public interface ViewBinder {

    void bindView(View view);
}
