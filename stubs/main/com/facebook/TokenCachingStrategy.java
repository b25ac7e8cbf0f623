// Part of the Facebook stand-in: where a session's token is kept between runs.
package com.facebook;

import android.os.Bundle;

import java.util.Date;

public abstract class TokenCachingStrategy {
    /**
     * The real class uses longer, class-prefixed key names than these.
     */
    static final String TOKEN = "token";
    static final String EXPIRATION = "expiration";
    static final String LAST_REFRESH = "last_refresh";

    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();

    public static void putToken(Bundle bundle, String token) {
        bundle.putString(TOKEN, token);
    }

    public static void putExpirationDate(Bundle bundle, Date date) {
        bundle.putLong(EXPIRATION, date.getTime());
    }

    public static void putLastRefreshDate(Bundle bundle, Date date) {
        bundle.putLong(LAST_REFRESH, date.getTime());
    }
}
