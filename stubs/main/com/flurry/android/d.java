// Part of the Flurry replacement: the short session calls that FatAppActivity makes.
package com.flurry.android;

import android.content.Context;

public final class d {
    /** Page views reported in the open session. */
    public static int pageViews;

    /** Opens a session with the given key. */
    public static void a(Context context, String key) {
        FlurryAgent.init(context, key);
        FlurryAgent.onStartSession(context);
    }

    /** Reports a page view. */
    public static void a() {
        pageViews++;
    }

    /** Closes the session. */
    public static void a(Context context) {
        FlurryAgent.onEndSession(context);
    }

    private d() {
    }
}
