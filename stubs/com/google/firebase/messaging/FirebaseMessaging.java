/*
 * Stand-in for the cloud messaging service, which can't be had here: with no network, the token
 * fetch fails.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Task.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
