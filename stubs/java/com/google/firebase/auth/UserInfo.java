/*
 * Stand-in for com.google.firebase.auth.UserInfo (firebase-auth is not served): a user's identity at
 * one provider, as listed by FirebaseUser.getProviderData().
 */
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
