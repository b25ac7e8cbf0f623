// Part of the Play services stand-in: a result that is ready when its callback is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // Calls back at once, unlike the real one, which delivers later.
        callback.onResult(result);
    }
}
