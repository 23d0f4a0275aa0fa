package com.beltador.androidplugin;

import android.widget.Toast;

import com.beltador.sdk.NSDKMsg;

/**
 * Tells the player about a result that does not go to Unity, as a toast of its message.
 */
public class PluginListener {
    private static PluginListener mInstance;

    private PluginListener() {
    }

    public static synchronized PluginListener getIntance() {
        if (mInstance == null) {
            mInstance = new PluginListener();
        }
        return mInstance;
    }

    public void showMsg(int code, String msg) {
        Toast.makeText(PluginApplication.getInstance(), NSDKMsg.getErrorMsg(code, msg), Toast.LENGTH_SHORT).show();
    }
}
