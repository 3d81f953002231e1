package com.daltedex.tark.sp.util;

/**
 * Hides config keys from a reader. Per DEVELOPERS.md no working decoder is written: decode hands
 * its input back, and the config data uses the keys the code passes.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String text) {
        return text;
    }
}
