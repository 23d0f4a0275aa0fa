package com.beltador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltador.androidplugin.PluginApplication;

/**
 * The SDK's own settings, kept in a preferences file of the app.
 */
public class NSDkConfig {
    private static final String FILE_NAME = "nsdk_config";
    private static NSDkConfig mInstance;

    private NSDkConfig() {
    }

    public static synchronized NSDkConfig getIntance() {
        if (mInstance == null) {
            mInstance = new NSDkConfig();
        }
        return mInstance;
    }

    private SharedPreferences preferences() {
        return PluginApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    /**
     * The change is kept once the returned editor is committed.
     */
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return preferences().edit().putBoolean(key, value);
    }
}
