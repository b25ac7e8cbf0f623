// Part of the Fyber stand-in: why an interstitial closed, in its result's AD_STATUS extra.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    ReasonUserClickedOnAd,
    ReasonUserClosedAd,
    ReasonError
}
