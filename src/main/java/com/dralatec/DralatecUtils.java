/*
 * Thin wrappers that write a tagged message to the Android log at debug or error level.
 */
package com.dralatec;

import android.util.Log;

public final class DralatecUtils {

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    private DralatecUtils() {
    }
}
