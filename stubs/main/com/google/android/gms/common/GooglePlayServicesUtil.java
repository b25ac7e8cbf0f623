// Stand-in for Google Play services: whether the services app is there (a run may say it is not),
// and the dialog that tells the player when it is not and can be fixed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int availability = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Only an error the player can fix (services missing, out of date, disabled or invalid) has one. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode != 1 && errorCode != 2 && errorCode != 3 && errorCode != 9) {
            return null;
        }
        // The real dialog offers to fix it; this one only has OK.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
