/*
 * Loads the bundled config asset as UTF-8 JSON and hands it to apply. apply fills the shared
 * LockScreenConfig and passes the "recommend" array to every listener. A listener added later is
 * told the current array at once, so it gets the config whether load ran before or after. Before
 * any load, that array is null. apply and addListener share the instance lock, so a listener added
 * during an apply waits and is then told the new array.
 */
package com.daltedex.tark.sp.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The lock screen's config: the shipped default asset, no server serves it. Its "lockscreen"
 * object fills the LockScreenConfig, its "recommend" array goes to the listeners.
 */
public class RemoteConfig {

    public static final String ASSET = "sp_config.json";

    public interface Listener {
        void onConfigChanged(JSONArray json);
    }

    private static final RemoteConfig instance = new RemoteConfig();

    private final LockScreenConfig lockScreenConfig = new LockScreenConfig();
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private JSONArray recommend;

    public static RemoteConfig getInstance() {
        return instance;
    }

    public LockScreenConfig getLockScreenConfig() {
        return lockScreenConfig;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
        listener.onConfigChanged(recommend);
    }

    public void load(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the asset; the loop also stops on 0, which read gives
            // only for an empty buffer.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            apply(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            // A missing asset or bad JSON is only logged, and the config keeps its earlier values.
            e.printStackTrace();
        }
    }

    public synchronized void apply(JSONObject json) {
        // optJSONObject gives null when the key is absent or not an object, and that null goes to
        // parseConfig.
        lockScreenConfig.parseConfig(json.optJSONObject("lockscreen"));
        // Likewise, listeners receive null when the array is absent.
        recommend = json.optJSONArray("recommend");
        for (Listener listener : listeners) {
            listener.onConfigChanged(recommend);
        }
    }
}
