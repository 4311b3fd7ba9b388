/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served): the user signed in
 * through FirebaseAuth. The uid is the email in lower case with every run of other characters than
 * letters and digits made one "-" (ana.sol@example.com -> ana-sol-example-com), so the same email always
 * finds the same user's data, whichever provider it signs in with.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FirebaseUser {

    private final String mUid;
    private final String mDisplayName;
    private final String mEmail;
    private final String mProviderId;

    FirebaseUser(String displayName, String email, String providerId) {
        mUid = email.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        mDisplayName = displayName;
        mEmail = email;
        mProviderId = providerId;
    }

    public String getUid() {
        return mUid;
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

    /** The provider signed in with. */
    public List<? extends UserInfo> getProviderData() {
        // Only the one provider here, while the real list also holds an entry for "firebase".
        return Collections.singletonList(() -> mProviderId);
    }
}
