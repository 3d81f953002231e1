package com.gallarel.drinkclock.bbase;

/** Parameters of the personal-settings usage events: the user property, as every app event has. */
public class UsageUtils {

    public static String settingParams() {
        return UserPropertyHelper.getUserPropertyName();
    }
}
