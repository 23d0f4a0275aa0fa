package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltador.androidplugin.platform.PlatformManager;

/**
 * A module that C# reaches through PlatformManager. It is set up with the activity, hears the
 * activity's lifecycle, and replies to its own Unity object.
 */
public abstract class BaseDynamic implements DynamicLifecycle {

    public abstract void init(Activity activity);

    /**
     * The name of the Unity object that receives this module's replies.
     */
    public abstract String getU3dCallbackObj();

    public void UnitySendMessage(String callbackKey, String msg) {
        PlatformManager.UnitySendMessage(getU3dCallbackObj(), "OnCallback", callbackKey, msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
