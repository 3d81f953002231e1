package com.daltedex.tark.sp;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Pair;

import com.daltedex.business.bbase;
import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.func.ads.AdHelper;
import com.daltedex.tark.funfeed.sdk.FunFeedManager;
import com.daltedex.tark.sp.api.AdIdProvider;
import com.daltedex.tark.sp.config.AdConfig;
import com.daltedex.tark.sp.config.PrefsCache;
import com.daltedex.tark.sp.config.RemoteConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Puts the SDKs' process-wide state back to a fresh start for each test.
 */
public final class LockScreenTestSupport {

    private LockScreenTestSupport() {
    }

    public static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static StubServer server;

    /**
     * The lock screen off and forgotten, the business SDK initialised with the shipped account
     * config and its ad SDK started on the stub server, the lock-screen config re-read from its
     * asset.
     */
    public static void reset(Application app) throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("server.base.url", server.getBaseUrl());
        }
        set(SpSdk.class, "screenReceiver", null);
        set(SpSdk.class, "enabled", false);
        set(PrefsCache.class, "instance", null);
        SpSdk.setAdsProvider(null);
        SpSdk.setAppCard(null);
        SpSdk.setAppsProvider(null);
        SpSdk.setDkWaterEnabled(false);
        AdConfig.getInstance().setAdBlocked(false);
        SPActivity.externalLaunch = false;
        SPActivity.actionPending = false;
        dropFeed();
        set(bbase.class, "config", null);
        bbase.setup.initialize(app, null);
        AdHelper.start(app, bbase.config());
        RemoteConfig.getInstance().load(app);
        FirebaseAnalytics.getInstance(app).events.clear();
    }

    /**
     * Drops the news feed's process-wide manager and image loader, so that its next user starts
     * them afresh on its own application.
     */
    public static void dropFeed() throws Exception {
        set(FunFeedManager.class, "instance", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    public static void accountConfig(String json) throws Exception {
        set(bbase.class, "config", new Gson().fromJson(json, AccountConfig.class));
    }

    /**
     * The lock screen on as the business SDK's activation leaves it, with this ad id and no news
     * card.
     */
    public static void enable(Application app, final int adId) {
        SpSdk.setAdIdProvider(new AdIdProvider() {
            public int getFeedsLargeId() { return 0; }
            public int getFeedsSmallId() { return 0; }
            public int getGbjsId() { return adId; }
            public int getCleanId() { return adId; }
            public int getDkWaterId() { return adId; }
            public int getSpineId() { return adId; }
        });
        SpSdk.setEnableChecker(app, null);
        SpSdk.setEnabled(app, true);
    }

    /** The shipped lock-screen config with these keys and values changed. */
    public static void lockScreenConfig(Application app, String... keyValues) throws Exception {
        JSONObject json = new JSONObject(new String(readAsset(app), "UTF-8"));
        for (int i = 0; i < keyValues.length; i += 2) {
            json.getJSONObject("lockscreen").put(keyValues[i], keyValues[i + 1]);
        }
        RemoteConfig.getInstance().apply(json);
    }

    private static byte[] readAsset(Application app) throws Exception {
        InputStream in = app.getAssets().open(RemoteConfig.ASSET);
        byte[] data = new byte[in.available()];
        int n = 0;
        while (n < data.length) {
            n += in.read(data, n, data.length - n);
        }
        in.close();
        return data;
    }

    public static void battery(Application app, int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendStickyBroadcast(intent);
    }

    /** Names of the usage events the business SDK handed to analytics. */
    public static List<String> events(Application app) {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).events) {
            names.add(event.first);
        }
        return names;
    }
}
