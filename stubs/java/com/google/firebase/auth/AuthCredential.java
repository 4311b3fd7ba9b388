/*
 * Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth is not served): a provider's
 * token, made by GoogleAuthProvider / FacebookAuthProvider, for FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String mProvider;
    private final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }

    public String getProvider() {
        return mProvider;
    }

    String getToken() {
        return mToken;
    }
}
