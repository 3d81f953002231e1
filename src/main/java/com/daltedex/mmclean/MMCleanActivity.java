/*
 * Hosts one cleaning scene. It reads the animation type, duration and lock-screen flag from the
 * launching intent, takes the current stats from MemoryManager and starts a CleanSceneDelegate.
 * Lifecycle calls are forwarded to the scene, and a receiver for the finish action lets
 * MemoryManager.sendFinishBroadcast close the screen. On back, the listener hears onSceneFinish
 * only when the scene had not already reported itself done.
 */
package com.daltedex.mmclean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;

public class MMCleanActivity extends Activity {
    private CleanSceneDelegate cleanScene;
    private MemoryManager.MemoryStats memoryStats;
    private MemoryManager.AppCountStats appStats;
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the exact action and only if not already finishing, so a repeated
            // broadcast causes no second finish.
            if ("com.daltedex.mmclean.ACTION_FINISH".equals(intent.getAction()) && !MMCleanActivity.this.isFinishing()) {
                MMCleanActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("com.daltedex.mmclean.ACTION_FINISH");
        // Registered before the null-intent check so the unconditional unregister in onDestroy
        // always has a matching registration.
        registerReceiver(finishReceiver, filter);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // show above the lock screen when requested
        boolean topOnLs = intent.getBooleanExtra("top_on_ls", false);
        if (topOnLs) {
            getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // A missing or empty type falls back to rocket, which also keeps a null name out of the
        // factory's string switch.
        String animType = intent.getStringExtra("anim_type");
        if (TextUtils.isEmpty(animType)) {
            animType = "rocket";
        }
        // Falls back to 3000 ms when the extra is absent.
        long animDurationMs = intent.getLongExtra("anim_duration", 3000);

        memoryStats = MemoryManager.getInstance(this).getBoostStats();
        appStats = MemoryManager.getInstance(this).getAppStats();
        cleanScene = new CleanSceneDelegate(this, animType, animDurationMs, memoryStats, appStats);

        cleanScene.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cleanScene.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the transition animation as the activity leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cleanScene.release();
        // isDone reads a flag the scene already holds, so asking it after release still gives the
        // scene's own answer.
        if (!cleanScene.isDone()) {
            MemoryManager.getInstance(this).notifySceneFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cleanScene.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // Clears the singleton's listener so later scene or ad events reach no one once this
        // screen is gone.
        MemoryManager.getInstance(this).setCleanListener(null);
        cleanScene.release();
    }
}
