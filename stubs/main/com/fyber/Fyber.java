// Stand-in for the Fyber ads SDK (an ad service, not rebuilt): starting checks its arguments;
// the ads on offer and the currency server's balances are set by a run.
package com.fyber;

import android.app.Activity;
import android.content.Intent;

import com.fyber.ads.AdFormat;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Fyber {

    /** The ad intent each format answers with; a format without one has no ad. */
    public static final Map<AdFormat, Intent> ads = new EnumMap<>(AdFormat.class);
    /** Coins the currency server holds for each currency id, not yet handed out. */
    public static final Map<String, Double> balances = new HashMap<>();

    static Settings started;

    private final String appId;
    private final Activity activity;
    private String securityToken;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    public Fyber withSecurityToken(String token) {
        securityToken = token;
        return this;
    }

    public Settings start() {
        if (appId == null || appId.isEmpty() || activity == null) {
            throw new IllegalArgumentException("an app id and an activity are needed");
        }
        started = new Settings(appId, securityToken);
        return started;
    }

    /** The started SDK's settings, or null before a start. */
    public static Settings getSettings() {
        return started;
    }

    /** Forgets the start. */
    public static void reset() {
        started = null;
        ads.clear();
        balances.clear();
    }

    public static class Settings {
        public final String appId;
        public final String securityToken;
        public boolean notifyOnCompletion = true;
        public boolean notifyOnReward = true;

        Settings(String appId, String securityToken) {
            this.appId = appId;
            this.securityToken = securityToken;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            notifyOnCompletion = notify;
            return this;
        }

        public Settings notifyUserOnReward(boolean notify) {
            notifyOnReward = notify;
            return this;
        }
    }
}
