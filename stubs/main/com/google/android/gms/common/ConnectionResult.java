// Stand-in for Google Play services (sign-in; the games package is not served and needs the Play
// services app): the outcome of a connect, with the sign-in screen that can resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    /** The action of the sign-in screen a resolution starts. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Here only SIGN_IN_REQUIRED; Play services checks for a pending intent.
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }
}
