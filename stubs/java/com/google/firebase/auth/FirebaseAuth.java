/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served). A credential's
 * token is resolved to the account the sign-in stand-in screen registered under it
 * (SignInStandInAccounts); the signed-in user is remembered until signOut().
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        SignInStandInAccounts.Account account = SignInStandInAccounts.forToken(credential.getToken());
        if (account == null || !account.providerId.equals(credential.getProvider())) {
            return Tasks.forException(new FirebaseException(
                    "The supplied auth credential is malformed or has expired."));
        }
        final FirebaseUser user = FirebaseUser.of(account);
        mCurrentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }
}
