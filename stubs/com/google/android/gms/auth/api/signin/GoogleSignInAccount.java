/*
 * Stand-in for the sign-in service's account (sign-in service, not rebuilt here).
 */
package com.google.android.gms.auth.api.signin;

/**
 * Holds the id, token and name exactly as constructed.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
