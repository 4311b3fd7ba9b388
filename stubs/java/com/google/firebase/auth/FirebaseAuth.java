/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served): a credential's
 * token names the account entered on SignInStandInActivity; the signed-in user is remembered until
 * signOut().
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Takes the account straight from the credential's token, at once and without a server, unlike
 * Firebase, which checks the credential on its servers.
 */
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
        Uri token = Uri.parse(credential.token);
        String email = token.getQueryParameter(SignInStandInActivity.EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new FirebaseException("No account in the credential"));
        }
        final FirebaseUser user = new FirebaseUser(
                token.getQueryParameter(SignInStandInActivity.EXTRA_NAME), email, credential.provider);
        mCurrentUser = user;
        return Tasks.<AuthResult>forResult(() -> user);
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }
}
