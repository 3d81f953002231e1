/*
 * Checks emptiness with null counted as empty, so isNotEmpty(null) returns false.
 */
package com.daltedex.tark.funfeed.utils;

import java.util.Collection;

public class CollectionHelper {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
