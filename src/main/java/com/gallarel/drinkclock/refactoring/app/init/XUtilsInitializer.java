/*
 * Sets up the xUtils library for the given application, then switches its debug mode on or off.
 */
package com.gallarel.drinkclock.refactoring.app.init;

import android.app.Application;

import org.xutils.x;

public class XUtilsInitializer {
    public static void init(Application app, boolean isDebug) {
        x.Ext.init(app);
        x.Ext.setDebug(isDebug);
    }
}
