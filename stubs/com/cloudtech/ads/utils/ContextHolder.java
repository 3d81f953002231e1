// Stand-in for CloudTech's (YeahMobi) com.cloudtech.ads.utils.ContextHolder (not served): keeps
// the application context.
package com.cloudtech.ads.utils;

import android.content.Context;

public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
