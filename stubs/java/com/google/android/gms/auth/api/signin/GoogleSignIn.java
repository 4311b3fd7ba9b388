/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth talks to a
 * sign-in service that cannot run here): reads the account SignInStandInActivity returned.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.SignInStandInActivity;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Fails with an ApiException when the screen was left without signing in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            // The code is CANCELED here, while the real SDK gives SIGN_IN_CANCELLED for a
            // cancelled sign-in.
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInStandInActivity.EXTRA_TOKEN),
                data.getStringExtra(SignInStandInActivity.EXTRA_NAME),
                data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL)));
    }
}
