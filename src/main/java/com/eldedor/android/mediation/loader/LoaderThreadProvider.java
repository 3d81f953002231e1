/*
 * Lazily creates and starts one HandlerThread per loader type, then returns that same started
 * thread on every later call for the type; the threads live in a static map that nothing here
 * clears.
 */
package com.eldedor.android.mediation.loader;

import android.os.HandlerThread;

import com.eldedor.android.mediation.sdk.IAdsLoaderType;

import java.util.HashMap;

/**
 * One started background thread per loader kind, shared by its loaders.
 */
public class LoaderThreadProvider {
    private static final HashMap<IAdsLoaderType, HandlerThread> sThreads = new HashMap<>();

    /**
     * Synchronized so two callers racing on a new type cannot each start a thread for it.
     */
    public static synchronized HandlerThread getLoaderThread(IAdsLoaderType type) {
        HandlerThread thread = sThreads.get(type);
        if (thread == null) {
            thread = new HandlerThread("loader-" + type.getName());
            thread.start();
            sThreads.put(type, thread);
        }
        return thread;
    }
}
