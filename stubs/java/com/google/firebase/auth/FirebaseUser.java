/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served): the user signed in
 * through FirebaseAuth. Its uid is derived from the provider and the provider's account id, so the same
 * account always gets the same uid.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final String mUid;
    private final String mProviderId;
    private final String mDisplayName;
    private final String mEmail;
    private final Uri mPhotoUrl;
    private final List<UserInfo> mProviderData;

    private FirebaseUser(String uid, String providerId, String displayName, String email, Uri photoUrl,
                         List<UserInfo> providerData) {
        mUid = uid;
        mProviderId = providerId;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
        mProviderData = providerData;
    }

    /** The Firebase user of a provider's account; the uid is 28 characters, as Firebase's are. */
    static FirebaseUser of(SignInStandInAccounts.Account account) {
        BigInteger hash = SignInStandInAccounts.digest(account.providerId + ":" + account.accountId);
        StringBuilder uid = new StringBuilder();
        BigInteger base = BigInteger.valueOf(UID_CHARS.length());
        for (int i = 0; i < 28; i++) {
            BigInteger[] qr = hash.divideAndRemainder(base);
            uid.append(UID_CHARS.charAt(qr[1].intValue()));
            hash = qr[0];
        }
        FirebaseUser atProvider = new FirebaseUser(account.accountId, account.providerId, account.name,
                account.email, null, null);
        FirebaseUser firebase = new FirebaseUser(uid.toString(), "firebase", account.name, account.email, null, null);
        return new FirebaseUser(uid.toString(), "firebase", account.name, account.email, null,
                Arrays.<UserInfo>asList(firebase, atProvider));
    }

    @Override
    public String getUid() {
        return mUid;
    }

    /** Always "firebase" for the user itself; the sign-in provider is in getProviderData(). */
    @Override
    public String getProviderId() {
        return mProviderId;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        return mProviderData;
    }
}
