package com.daltedex.tark.sp.launch;

/**
 * Told when the lock screen launches another page.
 */
public interface LaunchListener {
    void onLaunch();
}
