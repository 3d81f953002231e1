package com.gallarel.drinkclock.bbase;

/** The user property that the app's usage events carry. */
public class UserPropertyHelper {

    public static String getUserPropertyName() {
        return com.daltedex.business.func.firebase.UserProperty.getName();
    }
}
