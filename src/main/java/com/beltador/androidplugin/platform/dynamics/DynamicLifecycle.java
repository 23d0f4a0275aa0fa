/*
 * Mirrors the Activity callbacks one to one with the same parameters, so PluginActivity can pass
 * each call through unchanged and BaseDynamic can give every one an empty default.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.content.Intent;
import android.os.Bundle;

/**
 * The Activity callbacks that PlatformManager passes on to every module.
 */
public interface DynamicLifecycle {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
