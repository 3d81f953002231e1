package com.daltedex.tark.sp.api;

/**
 * The host's ad space ids for the lock-screen features; 0 or less means not configured.
 */
public interface AdIdProvider {

    int getFeedsLargeId();

    int getFeedsSmallId();

    int getGbjsId();

    int getCleanId();

    int getDkWaterId();

    int getSpineId();
}
