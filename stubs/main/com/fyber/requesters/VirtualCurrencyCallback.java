// Part of the Fyber stand-in.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
    void onRequestError(RequestError error);

    void onError(VirtualCurrencyErrorResponse response);

    void onSuccess(VirtualCurrencyResponse response);
}
