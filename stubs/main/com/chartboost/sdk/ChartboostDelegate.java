// Part of the Chartboost stand-in (an ad service, not rebuilt): the SDK's callbacks.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldRequestInterstitial(String location);

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didShowInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    void didCacheMoreApps();

    void didFailToLoadMoreApps();

    void didShowMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    void didFailToLoadUrl(String url);
}
