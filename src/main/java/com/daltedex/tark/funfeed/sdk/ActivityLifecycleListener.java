/*
 * Callbacks that mirror a screen's start, stop, resume, pause and destroy steps.
 */
package com.daltedex.tark.funfeed.sdk;

public interface ActivityLifecycleListener {
    public void onStart();
    public void onStop();
    public void onResume();
    public void onPause();
    public void onDestroy();
}
