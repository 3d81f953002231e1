/*
 * Android lifecycle callbacks, plus delivery of an Intent and a show notice, for implementers to
 * handle.
 */
package com.daltedex.tark.sp.api;

import android.content.Intent;

public interface CardLifecycle {

    void onResume();
    void onPause();

    void onDestroy();

    void onIntent (Intent intent);

    void onShow();
}
