// Part of the Fyber stand-in.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class InterstitialRequester extends AdRequester {
    private InterstitialRequester(RequestCallback callback) {
        super(callback, AdFormat.INTERSTITIAL);
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }
}
