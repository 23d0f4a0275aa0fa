package com.beltador.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltador.androidplugin.platform.PlatformManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as the Unity host does (PluginApplication, then PluginActivity) and reads
 * what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {
    protected ActivityController<PluginActivity> controller;
    protected PluginActivity activity;

    @Before
    public void startHost() {
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(PluginActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A C# call through the bridge, run to its end. */
    protected static void invoke(String... args) {
        PlatformManager.invoke(args);
        idle();
    }

    /** The callbackData of each message that reached Unity's object under this key. */
    protected static List<String> replies(String unityObject, String callbackKey) throws Exception {
        List<String> replies = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            String[] parts = message.split("\\|", 3);
            JSONObject json = new JSONObject(parts[2]);
            if (parts[0].equals(unityObject) && json.getString("callbackKey").equals(callbackKey)) {
                replies.add(json.optString("callbackData", null));
            }
        }
        return replies;
    }
}
