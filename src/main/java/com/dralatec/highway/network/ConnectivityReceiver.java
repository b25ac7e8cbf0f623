/*
 * On each broadcast it receives, checks the active network through ConnectivityManager, using the
 * app context, and posts either a connected or a disconnected event on the shared bus.
 */
package com.dralatec.highway.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.BusProvider;
import com.dralatec.DralatecApp;
import com.dralatec.highway.events.HighwayNetworkConnectedEvent;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;

/**
 * Tells the client on the bus when the network comes and goes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) DralatecApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network at all, this counts as disconnected.
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read again here rather than taken from the intent, so every broadcast posts
        // one event, even when nothing has changed.
        if (isConnected()) {
            BusProvider.getInstance().post(new HighwayNetworkConnectedEvent());
        } else {
            BusProvider.getInstance().post(new HighwayNetworkDisconnectedEvent());
        }
    }
}
