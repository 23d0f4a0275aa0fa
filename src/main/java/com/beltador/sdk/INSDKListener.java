package com.beltador.sdk;

/**
 * Hears the results that a channel reports back to the game.
 */
public interface INSDKListener {
    void onShareResult(ShareResult result);
}
