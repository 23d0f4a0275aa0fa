package com.beltador.androidplugin;

import android.app.Application;

/**
 * The manifest's application. Its instance is the context for code that runs without an activity.
 */
public class PluginApplication extends Application {
    private static PluginApplication mInstance;

    public static PluginApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
