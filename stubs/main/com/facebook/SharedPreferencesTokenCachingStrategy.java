// Part of the Facebook stand-in: keeps the token in the app's shared preferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SharedPreferencesTokenCachingStrategy extends TokenCachingStrategy {
    private final SharedPreferences prefs;

    public SharedPreferencesTokenCachingStrategy(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("facebook_token_cache", Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(TOKEN, token);
        bundle.putLong(EXPIRATION, prefs.getLong(EXPIRATION, 0));
        bundle.putLong(LAST_REFRESH, prefs.getLong(LAST_REFRESH, 0));
        return bundle;
    }

    /**
     * Only the token and its two times are kept here, while the real strategy also keeps the
     * permissions and the token source.
     */
    @Override
    public void save(Bundle bundle) {
        prefs.edit()
                .putString(TOKEN, bundle.getString(TOKEN))
                .putLong(EXPIRATION, bundle.getLong(EXPIRATION))
                .putLong(LAST_REFRESH, bundle.getLong(LAST_REFRESH))
                .commit();
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }
}
