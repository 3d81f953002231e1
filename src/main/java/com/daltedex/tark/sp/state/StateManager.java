package com.daltedex.tark.sp.state;

import com.daltedex.tark.sp.SpSdk;

/**
 * The lock screen's run state.
 */
public class StateManager {

    private static final StateManager instance = new StateManager();

    public static StateManager getInstance() {
        return instance;
    }

    /**
     * Recommendations are off while the lock screen itself is off.
     */
    public boolean isRecommendDisabled() {
        return !SpSdk.isEnabled();
    }
}
