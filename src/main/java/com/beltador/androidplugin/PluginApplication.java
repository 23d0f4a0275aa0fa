package com.beltador.androidplugin;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.beltador.evol.widget.manager.ActionTimeTick;

/**
 * The manifest's application. Its instance is the context for code that runs without an activity.
 * At start it registers the minute tick that redraws the alarm widgets.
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
        // The minute tick reaches only receivers registered at run time.
        ContextCompat.registerReceiver(this, new ActionTimeTick(), new IntentFilter(Intent.ACTION_TIME_TICK),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
