// Part of the Fyber stand-in: asks the currency server for the coins it holds, for one currency or
// for all, and hands them out once.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

import java.util.Map;

public class VirtualCurrencyRequester {
    private static int transactions;

    private final VirtualCurrencyCallback callback;
    private String currencyId;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    public VirtualCurrencyRequester forCurrencyId(String id) {
        currencyId = id;
        return this;
    }

    /**
     * Answers at once on the caller's thread from the balances a run sets, while the real
     * requester asks Fyber's server and answers later.
     */
    public void request(Context context) {
        if (Fyber.getSettings() == null) {
            callback.onRequestError(RequestError.SDK_NOT_STARTED);
            return;
        }
        String id = currencyId;
        if (id == null && !Fyber.balances.isEmpty()) {
            id = Fyber.balances.keySet().iterator().next();
        }
        Double coins = (id == null) ? null : Fyber.balances.get(id);
        if (coins == null) {
            callback.onError(new VirtualCurrencyErrorResponse("unknown currency " + id));
            return;
        }
        Fyber.balances.put(id, 0.0);
        callback.onSuccess(new VirtualCurrencyResponse(coins, id, "tx" + (++transactions)));
    }
}
