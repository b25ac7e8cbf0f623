// Stand-in for the Chartboost ads SDK (an ad service, not rebuilt). Caching asks the delegate and
// marks the location cached, or fails it when a run lists it in `failing`; showing asks the
// delegate, then shows the ad until a run dismisses, closes or clicks it.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public static final String DEFAULT_LOCATION = "Default";

    /** Locations whose ads fail to load; set by a run. */
    public static final Set<String> failing = new HashSet<>();

    private static Chartboost shared;

    public Activity activity;
    public String appId;
    public String appSignature;
    public boolean started;
    public int sessions;
    public String showing;
    private ChartboostDelegate delegate;
    private final Set<String> cached = new HashSet<>();

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /** Forgets the shared instance and the failing locations. */
    public static synchronized void reset() {
        shared = null;
        failing.clear();
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
        started = true;
    }

    public void onStop(Activity activity) {
        started = false;
    }

    public void onDestroy(Activity activity) {
        this.activity = null;
        delegate = null;
    }

    /** Back closes an ad on show. */
    public boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        close();
        return true;
    }

    public void startSession() {
        sessions++;
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (sessions <= 1 && !delegate.shouldRequestInterstitialsInFirstSession()) {
            return;
        }
        if (!delegate.shouldRequestInterstitial(location)) {
            return;
        }
        if (failing.contains(location)) {
            delegate.didFailToLoadInterstitial(location);
        } else {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial() {
        return hasCachedInterstitial(DEFAULT_LOCATION);
    }

    public boolean hasCachedInterstitial(String location) {
        return cached.contains(location);
    }

    public void showInterstitial() {
        showInterstitial(DEFAULT_LOCATION);
    }

    public void showInterstitial(String location) {
        if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
            cached.remove(location);
            showing = location;
            delegate.didShowInterstitial(location);
        }
    }

    /** The player leaves the ad on show. */
    public void dismiss() {
        String location = showing;
        showing = null;
        delegate.didDismissInterstitial(location);
    }

    /** The player closes the ad on show. */
    public void close() {
        delegate.didCloseInterstitial(showing);
        dismiss();
    }

    /** The player clicks the ad on show. */
    public void click() {
        delegate.didClickInterstitial(showing);
        dismiss();
    }
}
