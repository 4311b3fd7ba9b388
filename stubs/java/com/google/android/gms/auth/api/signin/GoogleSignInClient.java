/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth talks to a
 * sign-in service that cannot run here): its sign-in intent opens SignInStandInActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.SignInStandInActivity;

public class GoogleSignInClient {

    private final Activity mActivity;

    GoogleSignInClient(Activity activity) {
        mActivity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(mActivity, SignInStandInActivity.class);
    }

    /** Nothing is granted on the stand-in screen, so there is nothing to revoke. */
    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
