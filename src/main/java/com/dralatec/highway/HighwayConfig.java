/*
 * One lazily created shared instance holds the key, the secret and the server URL. isInitialized
 * is true only after initialize has set both the key and the secret to non-null values.
 */
package com.dralatec.highway;

import android.content.Context;

import com.dralatec.DralatecApp;

/**
 * The game's key and secret, and the Highway server's base URL: the string setting
 * dralatec_highway_url, unless a run sets another with setHighwayUrl.
 */
public class HighwayConfig {

    private static HighwayConfig instance;

    private String gameKey;
    private String gameSecret;
    private String highwayUrl;

    public static synchronized HighwayConfig getInstance() {
        // The method is synchronized so that two threads cannot each create their own instance.
        if (instance == null) {
            instance = new HighwayConfig();
        }
        return instance;
    }

    public void initialize(String gameKey, String gameSecret) {
        this.gameKey = gameKey;
        this.gameSecret = gameSecret;
    }

    public boolean isInitialized() {
        return gameKey != null && gameSecret != null;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setHighwayUrl(String url) {
        highwayUrl = url;
    }

    public String getHighwayUrl() {
        if (highwayUrl == null) {
            Context ctx = DralatecApp.getAppContext();
            // The setting is found by name at run time, and its value is cached in highwayUrl
            // after the first read.
            int id = ctx.getResources().getIdentifier("dralatec_highway_url", "string", ctx.getPackageName());
            highwayUrl = ctx.getString(id);
        }
        return highwayUrl;
    }

    public String getFullHighwayUrl(String path) {
        // With base "h" and path "init" the result is "h/init". A base that already ends in a
        // slash gives a double slash.
        return getHighwayUrl() + "/" + path;
    }
}
