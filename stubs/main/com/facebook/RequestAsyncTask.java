// Part of the Facebook stand-in: runs its requests after the caller returns, and answers on the
// main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Request request : requests) {
                    // Requests run on the main thread here.
                    request.complete(request.run());
                }
            }
        });
        return this;
    }
}
