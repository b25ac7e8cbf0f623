// Part of the Fyber stand-in.
package com.fyber.utils;

public class FyberLogger {
    public static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }
}
