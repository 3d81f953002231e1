/*
 * Detects the handset maker by lower-casing Build.MANUFACTURER and checking whether it contains a
 * fixed name, so a match anywhere in the string counts.
 */
package com.gallarel.drinkclock.Utils;

import android.os.Build;

public class DeviceUtils {

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean isHtc() {
        return Build.MANUFACTURER.toLowerCase().contains("htc");
    }
}
