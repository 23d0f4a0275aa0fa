/*
 * Stand-in for the sign-in service (not rebuilt here). The sign-in screen's result intent carries
 * the account as the extras EXTRA_ID, EXTRA_ID_TOKEN and EXTRA_DISPLAY_NAME, or a failure as
 * EXTRA_STATUS; with neither, the sign-in was cancelled (12501). A signed-in account is kept
 * for the next silent sign-in until sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_STATUS = "status";
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
            return Task.forException(new ApiException(status));
        }
        signedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_DISPLAY_NAME));
        return Task.forResult(signedInAccount);
    }
}
