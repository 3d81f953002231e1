/*
 * Static logging entry points; logDebug hands its object to log with this class's simple name as
 * the tag.
 */
package com.gallarel.drinkclock.Utils;

public class Logger {
    private final static String TAG = Logger.class.getSimpleName();
    public static void logDebug(Object o) {
        log(TAG, o);
    }


    public static void log(String classSimpleName, Object o) {
    }


    public static void logError(String tag, Object o) {
    }

}
