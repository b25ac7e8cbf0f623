// Stand-in for the Unity engine's UnityPlayer (Unity is a host that is not rebuilt): the current
// activity, and UnitySendMessage, which records what it is sent.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as {gameObject, method, message}. */
    public static final List<String[]> sent = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[] {gameObject, method, message});
    }
}
