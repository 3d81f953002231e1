/*
 * Maps a scene name to a new scene instance; any name other than black_hole, rocket or bubbles
 * yields null. Only the rocket scene receives the app-count stats.
 */
package com.daltedex.mmclean;

public class CleanSceneFactory {

    public static CleanScene create(String name, long durationMs, MemoryManager.MemoryStats stats, MemoryManager.AppCountStats appInfo) {
        CleanScene scene;
        // A null name throws NullPointerException, as any Java switch on a null String does.
        switch (name) {
            case "black_hole": {
                scene = new BlackHoleScene(durationMs, stats);
                break;
            }
            case "rocket": {
                scene = new RocketScene(durationMs, stats, appInfo);
                break;
            }
            case "bubbles": {
                scene = new BubblesScene(durationMs, stats);
                break;
            }
            default: {
                scene = null;
            }
        }
        return scene;
    }
}
