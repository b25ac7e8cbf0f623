/*
 * Stores string values in one private shared-preferences file, looked up again on each call
 * through the app context, so DralatecApp.onCreate must have run first. Each write uses commit,
 * which blocks until the change is saved.
 */
package com.dralatec.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatec.DralatecApp;

/**
 * Values the Dralatec client keeps on the device across runs.
 */
public final class KeyValueStorage {

    private static SharedPreferences prefs() {
        return DralatecApp.getAppContext().getSharedPreferences("dralatec.kv", Context.MODE_PRIVATE);
    }

    public static String getValue(String key) {
        // A key that was never set or was deleted gives null.
        return prefs().getString(key, null);
    }

    public static void setValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void deleteKeyValue(String key) {
        prefs().edit().remove(key).commit();
    }

    private KeyValueStorage() {
    }
}
