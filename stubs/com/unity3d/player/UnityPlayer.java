/*
 * Stand-in for the Unity engine's player (the host that loads this plug-in), which is not
 * rebuilt here. It keeps the activity that Unity runs in and records each message sent to a C#
 * object, in order, so that the host run and the tests can read what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "object|method|message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
        synchronized (messages) {
            messages.add(gameObject + "|" + method + "|" + message);
        }
    }
}
