/*
 * Wraps the scene chosen by CleanSceneFactory so callers need no null checks. With an unknown
 * type, every lifecycle call does nothing and isDone reports false. The scene is created in the
 * constructor, so its type, duration and stats are fixed when the delegate is built, and each call
 * forwards to it.
 */
package com.daltedex.mmclean;

import android.app.Activity;

public class CleanSceneDelegate implements CleanScene {
    private Activity activity;
    private String sceneType;
    private long durationMs;
    private MemoryManager.MemoryStats memoryStats;
    private MemoryManager.AppCountStats appStats;
    private CleanScene scene;

    public CleanSceneDelegate(Activity activity, String sceneType, long durationMs, MemoryManager.MemoryStats memoryStats, MemoryManager.AppCountStats appStats) {
        this.activity = activity;
        this.sceneType = sceneType;
        this.durationMs = durationMs;
        this.memoryStats = memoryStats;
        this.appStats = appStats;

        // May be null when the type matches no known scene; every method below guards against
        // that.
        scene = CleanSceneFactory.create(this.sceneType, this.durationMs, this.memoryStats, this.appStats);
    }

    @Override
    public void start(Activity activity) {
        if (scene != null) {
            scene.start(activity);
        }
    }

    @Override
    public void resume() {
        if (scene != null) {
            scene.resume();
        }
    }

    @Override
    public void stop() {
        if (scene != null) {
            scene.stop();
        }
    }

    @Override
    public void release() {
        if (scene != null) {
            scene.release();
        }
    }

    @Override
    public boolean isDone() {
        // False when no scene exists, so MMCleanActivity's back handling treats an unknown type as
        // unfinished.
        return scene != null ? scene.isDone() : false;
    }
}
