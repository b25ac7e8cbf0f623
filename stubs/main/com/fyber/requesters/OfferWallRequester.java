// Part of the Fyber stand-in.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends AdRequester {
    private OfferWallRequester(RequestCallback callback) {
        super(callback, AdFormat.OFFER_WALL);
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }
}
