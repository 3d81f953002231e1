/*
 * Global mutable switch for verbose logging, off by default.
 */
package com.daltedex.mmclean;

public class DebugFlags {
    public static boolean debug = false;
}
