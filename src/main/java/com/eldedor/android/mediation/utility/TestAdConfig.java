/*
 * Holds static, process-wide test switches: test-device settings for several ad networks, a flag
 * to skip config updating, click regions, and per-ad-space auto-cache, image-preload, group,
 * placement, refresh and auto-cache-config settings. Setters write into static fields and maps,
 * and getters read them back, giving false or null when nothing was set. The Facebook and AppLovin
 * calls go straight to those SDKs instead of storing anything.
 */
package com.eldedor.android.mediation.utility;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.eldedor.android.mediation.core.AdViewElement;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TestAdConfig {

    public static String sAdmobDeviceId;

    public static boolean sAllowFlurryTest = false;

    public static boolean sSkipConfigUpdating = false;

    public static boolean sSupportMultiClickRegion = false;

    private static HashMap<Integer,Boolean> sAutoCacheMap = new HashMap<>();

    private static HashMap<Integer,Boolean> sPreloadImageMap = new HashMap<>();

    /**
     * Starts with every AdViewElement value, added in the static block; supportMultiClickRegion
     * with a list replaces it.
     */
    public static List<AdViewElement> sClickElements = new ArrayList<>();

    private static HashMap<Integer,List<TestGroupConfig>> sGroupConfigs = new HashMap<>();

    private static HashMap<String,String> sDefaultPlacements = new HashMap<>();

    public static HashMap<String, List<TestRefreshConfig>> sRefreshConfigs = new HashMap<>();

    public static HashMap<Integer, TestAutoCacheConfig> sTestAutoCacheConfig = new HashMap<>();

    static {
        sClickElements.addAll(Arrays.asList(AdViewElement.values()));
    }

    public static class TestAutoCacheConfig{
        public boolean autoCache = false;
        public int limit = -1;
        public String[] intervals;
    }

    public static class TestRefreshConfig{
        public int interval;
        public int maxTimes;
        public int delay;
        public String startTime;
        public String endTime;
    }

    public static class TestGroupConfig{
        public String groupId;
        public IAdsLoaderType[] platforms;
        public boolean autoRefill;
        public boolean followPriority;
        public int timeOut;
    }

    public static void allowFacebookTestAd(String devId){
        // Fully qualified because this package has its own AdSettings class; the device id goes
        // straight to the Facebook SDK.
        com.facebook.ads.AdSettings.addTestDevice(devId);
    }

    public static void allowAdmobTestAd(String deviceId){
        sAdmobDeviceId = deviceId;
    }

    public static void allowFlurryTestAd(boolean allow){
        sAllowFlurryTest = allow;
    }

    public static void allowApplovinTestAd(Context context, boolean allow) {
        // Applied at once to the AppLovin SDK instance for this context, not stored here.
        AppLovinSdk.getInstance(context).getSettings().setTestAdsEnabled(allow);
    }

    public static void skipConfigUpdating(boolean skipConfigUpdating) {
        sSkipConfigUpdating = skipConfigUpdating;
    }

    public static void enableAutoCache(int adSpace, boolean autoCache){
        sAutoCacheMap.put(adSpace,autoCache);
    }

    public static boolean autoCache(int adSpace){
        // False for an ad space that was never set, so callers get a plain boolean without a null
        // check.
        return sAutoCacheMap.containsKey(adSpace) ? sAutoCacheMap.get(adSpace) : false;
    }

    public static void supportMultiClickRegion(boolean support){
        sSupportMultiClickRegion = support;
    }

    public static void supportMultiClickRegion(boolean support, List<AdViewElement> regions){
        sSupportMultiClickRegion = support;
        // The given list object itself is kept, so later changes the caller makes to it show here.
        sClickElements = regions;
    }

    /**
     * Stores the image-preload flag for the ad space.
     */
    public static void enableImagePreload(int adSpace, boolean preload){
        sPreloadImageMap.put(adSpace,preload);
    }

    public static boolean preloadImage(int adSpace){
        // False when never set.
        return sPreloadImageMap.containsKey(adSpace) ? sPreloadImageMap.get(adSpace) : false;
    }

    public static void addGroup(int adSpaceId, IAdsLoaderType[] platforms, int timeout, boolean autoRefill,
            boolean followPriority){
        TestGroupConfig groupConfig = new TestGroupConfig();
        // The number is one more than the count of ad spaces already in sGroupConfigs, not the
        // count of groups; with spaces 3 and 5 registered, the next id is "group3".
        groupConfig.groupId = "group" + (sGroupConfigs.size() + 1);
        groupConfig.platforms = platforms;
        groupConfig.autoRefill = autoRefill;
        groupConfig.followPriority = followPriority;
        groupConfig.timeOut = timeout;

        // Groups for one ad space stay in the order they were added.
        if(sGroupConfigs.containsKey(adSpaceId)){
            sGroupConfigs.get(adSpaceId).add(groupConfig);
        }else{
            List<TestGroupConfig> list = new ArrayList<>();
            list.add(groupConfig);
            sGroupConfigs.put(adSpaceId, list);
        }
    }

    public static List<TestGroupConfig> getTestGroupConfigs(int adSpaceId){
        // Null when no group was added for the ad space.
        return sGroupConfigs.get(adSpaceId);
    }

    public static void setDefaultPlacement(IAdsLoaderType loaderType, String placement) {
        sDefaultPlacements.put(loaderType.getName(), placement);
    }

    public static String getDefaultPlacement(String name) {
        // Keyed by the loader type's getName(); null for a name never set.
        return sDefaultPlacements.get(name);
    }

    public static void setRefreshConfig(IAdsLoaderType loaderType, List<TestRefreshConfig> refreshConfigs) {
        // Replaces any earlier list for the same loader name.
        sRefreshConfigs.put(loaderType.getName(), refreshConfigs);
    }

    public static void setAutoCacheConfig(int adSpaceId, TestAutoCacheConfig autoCacheConfig){
        // Replaces any earlier config for the ad space.
        sTestAutoCacheConfig.put(adSpaceId, autoCacheConfig);
    }
}
