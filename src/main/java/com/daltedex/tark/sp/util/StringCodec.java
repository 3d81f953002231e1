package com.daltedex.tark.sp.util;

/**
 * Hides config keys from a reader. decode hands its input back, and the config data uses the keys
 * the code passes.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String text) {
        return text;
    }
}
