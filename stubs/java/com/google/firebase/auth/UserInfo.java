/*
 * Stand-in for com.google.firebase.auth.UserInfo (firebase-auth is not served): a provider a user
 * signed in with, as listed by FirebaseUser.getProviderData().
 */
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
