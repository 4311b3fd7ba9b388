/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth talks to a
 * sign-in service that cannot run here): reads the account GoogleSignInStandInActivity returned.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Fails with an ApiException when the screen was left without signing in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(GoogleSignInStandInActivity.EXTRA_ACCOUNT_ID)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInStandInActivity.EXTRA_EMAIL)));
    }
}
