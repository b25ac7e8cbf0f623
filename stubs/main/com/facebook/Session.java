// Stand-in for the Facebook SDK 3.x session (sign-in; Facebook's login server is not rebuilt). A
// session built with a cached, unexpired token opens at once; otherwise opening starts the login
// screen, whose result a run gives: RESULT_OK with an "access_token" extra grants it, a cancel or
// anything else fails it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class Session {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /**
     * Every granted token gets this fixed 60-day lifetime here, while the real session takes the
     * expiry that the login answer gives.
     */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session active;

    private final String applicationId;
    private final TokenCachingStrategy cache;
    private SessionState state;
    private String accessToken;
    private OpenRequest pending;

    /**
     * A null application id stays null here, while the real session falls back to the id in the
     * app's manifest metadata.
     */
    Session(Context context, String applicationId) {
        this.applicationId = applicationId;
        cache = new SharedPreferencesTokenCachingStrategy(context);
        Bundle cached = cache.load();
        if (cached != null && cached.getLong(TokenCachingStrategy.EXPIRATION) > System.currentTimeMillis()) {
            accessToken = cached.getString(TokenCachingStrategy.TOKEN);
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * No check of the current state is made here, while the real session refuses to open a session
     * that is already opened or opening.
     */
    public void openForRead(OpenRequest request) {
        pending = request;
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            change(SessionState.OPENED, null);
        } else {
            state = SessionState.OPENING;
            request.activity.startActivityForResult(new Intent(ACTION_LOGIN)
                    .putExtra("permissions", request.permissions.toArray(new String[0])), request.requestCode);
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pending == null || state != SessionState.OPENING || requestCode != pending.requestCode) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            accessToken = token;
            Bundle saved = new Bundle();
            TokenCachingStrategy.putToken(saved, token);
            TokenCachingStrategy.putExpirationDate(saved, new java.util.Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            TokenCachingStrategy.putLastRefreshDate(saved, new java.util.Date());
            cache.save(saved);
            change(SessionState.OPENED, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
        } else {
            change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt failed."));
        }
        return true;
    }

    public void close() {
        if (state != SessionState.CLOSED && state != SessionState.CLOSED_LOGIN_FAILED) {
            change(SessionState.CLOSED, null);
        }
    }

    public void closeAndClearTokenInformation() {
        cache.clear();
        accessToken = null;
        close();
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        // Only the open request's callback hears of a change here, while the real session also
        // notifies callbacks added with addCallback.
        if (pending != null && pending.callback != null) {
            pending.callback.call(this, newState, exception);
        }
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    public static final class OpenRequest {
        final Activity activity;
        List<String> permissions = java.util.Collections.emptyList();
        int requestCode;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
