/*
 * Hosts the Unity player and forwards each activity callback, with its arguments unchanged, to the
 * PlatformManager singleton. Every override calls the superclass first, so Unity's own handling of
 * a callback has run before the plug-in sees it. PlatformManager gets the activity through init
 * before any lifecycle call is forwarded to it. Permission results also go to NSDKPermission, but
 * only when that reports being initialised.
 */
package com.beltador.androidplugin;

import android.content.Intent;
import android.os.Bundle;

import com.beltador.androidplugin.platform.PlatformManager;
import com.beltador.sdk.utils.NSDKPermission;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: the Unity player's activity, with every lifecycle callback passed on to
 * PlatformManager and its modules.
 */
public class PluginActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init is called before onCreate is forwarded, so PlatformManager already has this
        // activity when the saved state reaches it; swapping the two lines would reverse that.
        PlatformManager.getInstance().init(this);
        PlatformManager.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Before NSDKPermission reports being initialised, it never sees the result, while
        // PlatformManager receives it in every case.
        if (NSDKPermission.getIntance().isInited()) {
            NSDKPermission.getIntance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        PlatformManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
