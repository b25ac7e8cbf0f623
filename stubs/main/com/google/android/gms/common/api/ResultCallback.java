// Part of the Play services stand-in.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
