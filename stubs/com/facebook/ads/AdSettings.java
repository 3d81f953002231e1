// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings: the test devices it keeps.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    static final Set<String> sTestDevices = new HashSet<>();

    public static void addTestDevice(String deviceId) {
        sTestDevices.add(deviceId);
    }
}
