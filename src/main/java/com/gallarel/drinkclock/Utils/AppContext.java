/*
 * Holds the Application in a static field so code without a Context can reach the application
 * context; setApplication must run before the first getContext.
 */
package com.gallarel.drinkclock.Utils;

import android.app.Application;
import android.content.Context;

public class AppContext {
    private static Application application;

    public static void setApplication(Application application) {
        AppContext.application = application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }
}
