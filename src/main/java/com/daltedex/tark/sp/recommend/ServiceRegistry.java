/*
 * Holds one service per class key in a synchronized map; registering again for the same class
 * replaces the earlier service.
 */
package com.daltedex.tark.sp.recommend;

import java.util.HashMap;

/**
 * Process-wide lookup of the lock screen's services by their class.
 */
public class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();

    private final HashMap<Class<?>, Object> services = new HashMap<>();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public synchronized <T> T get(Class<T> type) {
        // Returns null for a class never registered; the cast only checks the stored object
        // against the requested class.
        return type.cast(services.get(type));
    }
}
