package com.daltedex.tark.sp.config;

/**
 * Whether the lock screen may show ads now: SpSdk.pauseAds blocks them until the next
 * lock-screen session starts.
 */
public class AdConfig {

    private static final AdConfig instance = new AdConfig();

    private volatile boolean blocked;

    public static AdConfig getInstance() {
        return instance;
    }

    public boolean isAdBlocked() {
        return blocked;
    }

    public void setAdBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
