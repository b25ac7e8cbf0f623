// Part of the Fyber stand-in: a request for one ad format answers through its callback with the
// ad on offer, none, or an error before the SDK has started.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

abstract class AdRequester {
    private final RequestCallback callback;
    private final AdFormat format;

    AdRequester(RequestCallback callback, AdFormat format) {
        this.callback = callback;
        this.format = format;
    }

    public void request(Context context) {
        // Calls back at once here; the SDK answers later.
        Intent ad = Fyber.ads.get(format);
        if (Fyber.getSettings() == null) {
            callback.onRequestError(RequestError.SDK_NOT_STARTED);
        } else if (ad == null) {
            callback.onAdNotAvailable(format);
        } else {
            callback.onAdAvailable(new Intent(ad));
        }
    }
}
