package com.daltedex.tark.funfeed.sdk;

/**
 * Host-supplied provider of a single key string.
 */
public interface StringProvider {
    String getKey();
}
