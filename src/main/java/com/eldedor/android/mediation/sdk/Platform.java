/*
 * Maps each ad network named in the mediation config to the loader types it provides for native,
 * banner, interstitial and reward ads, and runs that network's setup. readInitConfig reads a JSON
 * array from the eldedor_mediation_init_config.json asset, resolves each enabled entry's name to a
 * constant with valueOf, calls its checkAndInit with that entry, and records the platform in
 * mPlatforms when that returns true. The static type getters then collect the registered
 * platforms' loader types into sets, which stay empty until readInitConfig has added a platform.
 * Constants without their own checkAndInit accept any entry.
 */
package com.eldedor.android.mediation.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.utils.ContextHolder;
import com.daltedex.goblin.c.a;
import com.google.android.gms.ads.MobileAds;
import com.eldedor.android.mediation.core.GoblinUtility;
import com.eldedor.android.mediation.utility.AdLog;
import com.eldedor.android.mediation.utility.Utility;
import com.mopub.common.logging.MoPubLog;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum Platform {
    da_vinci(NativeAdsLoaderType.da_vinci) {
        @Override
        boolean checkAndInit(Context context, JSONObject data) throws JSONException {
            // Calls a.a with the context and a new GoblinUtility, then takes the default result,
            // so this platform registers unless that call throws.
            a.a(context, new GoblinUtility());
            return super.checkAndInit(context, data);
        }
    },

    /**
     * Offers native, banner and interstitial loaders but no reward loader, and uses the default
     * checkAndInit, so any enabled facebook entry registers.
     */
    facebook(NativeAdsLoaderType.facebook_native, BannerAdsLoaderType.facebook_banner, InterstitialAdsLoaderType.facebook_interstitial, null),

    flurry(NativeAdsLoaderType.flurry_native) {
        @Override
        boolean checkAndInit(Context context, JSONObject data) throws JSONException {
            // A missing api_key throws JSONException, which ends readInitConfig's loop so no later
            // entries are read.
            String apiKey = data.getString("api_key");
            // An empty key throws IllegalArgumentException, which readInitConfig does not catch,
            // so it propagates out of that method.
            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("no flurry api key, set it in eldedor_mediation_init_config");
            }

            // Only stores the key in AdManager.sInitConfig; no SDK call is made here.
            AdManager.sInitConfig.setFlurryApiKey(apiKey);
            return true;
        }
    },

    admob(NativeAdsLoaderType.admob_native, BannerAdsLoaderType.admob_banner, InterstitialAdsLoaderType.admob_interstitial, null) {
        @Override
        boolean checkAndInit(Context context, JSONObject data) throws JSONException {
            boolean success = true;
            // When Utility.checkWebView fails, this returns false, so admob is not registered and
            // the initialized flag is left as it was.
            if (!Utility.checkWebView()) {
                success = false;
            } else {
                try {
                    MobileAds.initialize(context);
                    MobileAds.setAppMuted(true);
                    // Set only after both MobileAds calls return, and read by
                    // admob_interstitial.canWork.
                    AdManager.sAdmobInitialized = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return success;
        }
    },

    mopub(NativeAdsLoaderType.mopub_native, BannerAdsLoaderType.mopub_banner, InterstitialAdsLoaderType.mopub_interstitial, null) {
        @Override
        boolean checkAndInit(Context context, JSONObject data) throws JSONException {
            // MoPub logging is FINE in debug mode and OFF otherwise; this constant always
            // registers.
            if (AdManager.sDebugMode) {
                MoPubLog.setSdkHandlerLevel(Level.FINE);
            } else {
                MoPubLog.setSdkHandlerLevel(Level.OFF);
            }

            return true;
        }
    },

    /**
     * The two-argument constructor gives my_target native and interstitial loaders, leaving banner
     * and reward null.
     */
    my_target(NativeAdsLoaderType.my_target_native, InterstitialAdsLoaderType.my_target_interstitial),

    iron_source(NativeAdsLoaderType.iron_source_js) {
        @Override
        public boolean checkAndInit(Context context, JSONObject data) throws JSONException {
            // Same rules as the flurry key: a missing ad_url throws JSONException, and an empty
            // one throws IllegalArgumentException.
            String url = data.getString("ad_url");

            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("iron source url not set, set it in eldedor_mediation_init_config");
            }

            AdManager.sInitConfig.setIronSourceAdUrl(url);
            return true;
        }
    },
    /**
     * Native only; baidu adds nothing to the banner, interstitial or reward sets except through
     * its native type.
     */
    baidu(NativeAdsLoaderType.dunative_native),
    yeah_mobi(NativeAdsLoaderType.yeahmobi_native, InterstitialAdsLoaderType.yeahmobi_interstitial){
        @Override
        public boolean checkAndInit(Context context, JSONObject data) throws JSONException{
            // The id is read from the "ads_id" key; CTService is initialized with it, and
            // ContextHolder with the context.
            String appId = data.getString("ads_id");
            if (TextUtils.isEmpty(appId)){
                throw new IllegalArgumentException("no Yeah Mobi ads id, set it in eldedor_mediation_init_config");
            }
            CTService.init(context, appId);
            ContextHolder.init(context);
            return true;
        }
    },
    /**
     * With no native or banner type, applovin adds only applovin_interstitial to the interstitial
     * set and applovin_reward to the reward set.
     */
    applovin(null, null, InterstitialAdsLoaderType.applovin_interstitial, RewardAdsLoaderType.applovin_reward),
    /**
     * Reward only, so vungle appears in no set except the one getRewardTypes returns.
     */
    vungle(null, null, null, RewardAdsLoaderType.vungle_reward){
            @Override
            public boolean checkAndInit(Context context, JSONObject data) throws JSONException {
                String appId = data.getString("app_id");
                // placement_list must be a JSON array; each element is read as a string into
                // placements, and a missing key throws JSONException.
                JSONArray array = data.getJSONArray("placement_list");
                String placements[] = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    placements[i] = array.getString(i);
                }

                // The listener only logs, and only in debug mode; the method returns true without
                // waiting for it, so vungle registers even if initialization later fails.
                VunglePub.getInstance().init(context, appId, placements, new VungleInitListener() {
                    @Override
                    public void onSuccess() {
                        if (AdManager.sDebugMode)
                            AdLog.w("vungle init success!");
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (AdManager.sDebugMode) {
                            AdLog.e("vungle init failed " + throwable.toString());
                        }
                    }
                });

                // Forward app lifecycle to Vungle, skipping Vungle's own activities
                Context appContext = context.getApplicationContext();
                // The callbacks are registered only when the application context is an
                // Application; otherwise VunglePub gets no onResume or onPause from here.
                if (appContext instanceof Application) {
                    Application app = (Application) appContext;
                    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // Each resume and pause of an activity whose class name starts with
                            // anything else is forwarded once.
                            if (!activity.getClass().getName().startsWith("com.vungle")) {
                                VunglePub.getInstance().onResume();
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            if (!activity.getClass().getName().startsWith("com.vungle")) {
                                VunglePub.getInstance().onPause();
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {

                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    });
                }

                return true;
            }
    };


    /**
     * A null field means the platform has no loader for that format; every getter below can return
     * null, and the type getters skip nulls.
     */
    private NativeAdsLoaderType mNativeType;
    private BannerAdsLoaderType mBannerType;
    private InterstitialAdsLoaderType mInterstitialType;
    private RewardAdsLoaderType mRewardType;

    /**
     * Native only: banner, interstitial and reward stay null.
     */
    Platform(NativeAdsLoaderType nativeType) {
        this(nativeType, null, null, null);
    }

    /**
     * Native and interstitial only: banner and reward stay null.
     */
    Platform(NativeAdsLoaderType nativeType, InterstitialAdsLoaderType interstitialType) {
        this(nativeType, null, interstitialType, null);
    }

    Platform(NativeAdsLoaderType nativeType, BannerAdsLoaderType bannerType, InterstitialAdsLoaderType interstitialType, RewardAdsLoaderType rewardType) {
        mNativeType = nativeType;
        mBannerType = bannerType;
        mInterstitialType = interstitialType;
        mRewardType = rewardType;
    }

    NativeAdsLoaderType getNativeType() {
        return mNativeType;
    }

    BannerAdsLoaderType getBannerType() { return mBannerType; }

    InterstitialAdsLoaderType getInterstitialType() {
        return mInterstitialType;
    }

    RewardAdsLoaderType getRewardType() {
        return mRewardType;
    }

    /**
     * The default accepts any entry without reading it; returning true is what makes
     * readInitConfig register the platform.
     */
    boolean checkAndInit(Context context, JSONObject data) throws JSONException {
        return true;
    }

    /**
     * Registered platforms in config order. The list is never cleared, so a second readInitConfig
     * appends duplicates. The type getters collapse them into sets.
     */
    // Copy-on-write: the type getters may run on the main thread while a later initialize's
    // task appends here.
    private static List<Platform> mPlatforms = new CopyOnWriteArrayList<>();

    /**
     * Returns the asset's lines joined without separators, or null if it cannot be opened or read.
     * Joining without separators leaves the JSON parse unchanged because JSON strings cannot hold
     * raw line breaks.
     */
    private static String readConfigFile(Context context) {
        String configString = null;
        InputStream in = null;
        InputStreamReader inr = null;
        BufferedReader bin = null;

        try {
            in = context.getAssets().open("eldedor_mediation_init_config.json");
            inr = new InputStreamReader(in);
            bin = new BufferedReader(inr);
            StringBuffer sb = new StringBuffer();
            String line;

            while ((line = bin.readLine()) != null) {
                sb.append(line);
            }

            configString = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failing close still lets the others run.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inr != null) {
                try {
                    inr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return configString;
    }

    static void readInitConfig(Context context) {
        String configString = readConfigFile(context);

        // TextUtils.isEmpty is true for null too, so a missing asset registers nothing.
        if (!TextUtils.isEmpty(configString)) {
            try {
                JSONArray config = new JSONArray(configString);
                for (int i = 0; i < config.length(); i++) {
                    JSONObject data = config.getJSONObject(i);
                    // A missing name or enabled key throws JSONException; the catch sits outside
                    // the loop, so it ends the loop and skips every later entry.
                    String name = data.getString("name");
                    boolean enabled = data.getBoolean("enabled");
                    // Disabled entries and entries with an empty name are skipped without calling
                    // checkAndInit.
                    if (TextUtils.isEmpty(name) || !enabled) {
                        continue;
                    }

                    Platform platform = null;
                    try {
                        // valueOf needs the exact constant name, for example "yeah_mobi" and not
                        // "yeahmobi"; an unknown name is printed and leaves platform null.
                        platform = valueOf(name);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // Example: with
                    // [{"name":"admob","enabled":true},{"name":"foo","enabled":true}], admob is
                    // added if its WebView check passes, and "foo" is printed and skipped.
                    if (platform != null && platform.checkAndInit(context, data)) {
                        mPlatforms.add(platform);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The native set also holds banner types; for example, registered facebook and my_target give
     * facebook_native, facebook_banner and my_target_native.
     */
    static Set<IAdsLoaderType> getNativeTypes() {
        Set<IAdsLoaderType> result = new HashSet<>();
        for (Platform platform : mPlatforms) {
            if (platform.getNativeType() != null) {
                result.add(platform.getNativeType());
            }
            if (platform.getBannerType() != null) {
                result.add(platform.getBannerType());
            }
        }
        return result;
    }

    /**
     * Only platforms constructed with a banner type contribute: facebook, admob and mopub.
     */
    static Set<IAdsLoaderType> getBannerTypes() {
        Set<IAdsLoaderType> result = new HashSet<>();
        for (Platform platform : mPlatforms) {
            if (platform.getBannerType() != null) {
                result.add(platform.getBannerType());
            }
        }
        return result;
    }

    /**
     * Native and banner types count as interstitial sources too; facebook alone gives
     * facebook_interstitial, facebook_native and facebook_banner.
     */
    static Set<IAdsLoaderType> getInterstitialTypes() {
        Set<IAdsLoaderType> result = new HashSet<>();
        for (Platform platform : mPlatforms) {
            if (platform.getInterstitialType() != null) {
                result.add(platform.getInterstitialType());
            }

            if (platform.getNativeType() != null) {
                result.add(platform.getNativeType());
            }

            if (platform.getBannerType() != null) {
                result.add(platform.getBannerType());
            }
        }
        return result;
    }

    /**
     * Only applovin and vungle carry reward types, so this set is empty unless one of them
     * registered.
     */
    static Set<IAdsLoaderType> getRewardTypes() {
        Set<IAdsLoaderType> result = new HashSet<>();
        for (Platform platform : mPlatforms) {
            if (platform.getRewardType() != null) {
                result.add(platform.getRewardType());
            }
        }
        return result;
    }
}
