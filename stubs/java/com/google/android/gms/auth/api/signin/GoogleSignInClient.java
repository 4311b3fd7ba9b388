/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth talks to a
 * sign-in service that cannot run here): its sign-in intent opens GoogleSignInStandInActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        mActivity = activity;
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(mActivity, GoogleSignInStandInActivity.class)
                .putExtra(GoogleSignInStandInActivity.EXTRA_REQUEST_ID_TOKEN, mOptions.getServerClientId() != null)
                .putExtra(GoogleSignInStandInActivity.EXTRA_REQUEST_EMAIL, mOptions.isEmailRequested());
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
