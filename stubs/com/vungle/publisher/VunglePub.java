// Stand-in for Vungle 5's com.vungle.publisher.VunglePub: init with an app id and placements (an
// empty app id or no placement fails), and the app's resume and pause.
package com.vungle.publisher;

import android.content.Context;
import android.text.TextUtils;

public class VunglePub {
    private static final VunglePub sInstance = new VunglePub();

    private String[] placements;
    private boolean resumed;

    public static VunglePub getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, String[] placements, VungleInitListener listener) {
        if (TextUtils.isEmpty(appId) || placements == null || placements.length == 0) {
            listener.onFailure(new IllegalArgumentException("app id and placements are required"));
            return;
        }
        this.placements = placements;
        listener.onSuccess();
    }

    public boolean isInitialized() {
        return placements != null;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }
}
