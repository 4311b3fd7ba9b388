/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth talks to
 * a sign-in service that cannot run here): the account entered on SignInStandInActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;

    GoogleSignInAccount(String idToken, String displayName, String email) {
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    /** The stand-in screen asks for no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
