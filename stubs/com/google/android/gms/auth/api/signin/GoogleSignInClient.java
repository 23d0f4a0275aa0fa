/*
 * Stand-in for the sign-in service's client (sign-in service, not rebuilt here). Silent sign-in
 * answers the account signed in last, and fails with SIGN_IN_REQUIRED (4) when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        return account != null ? Task.forResult(account) : Task.forException(new ApiException(4));
    }

    /** The intent of the sign-in screen; its result intent goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return Task.forResult(null);
    }
}
