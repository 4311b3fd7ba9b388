/*
 * Stand-in for the Google account chooser that play-services-auth shows (its sign-in service cannot run
 * here): the stand-in sign-in screen (SignInStandInActivity) for Google, returning the account entered,
 * with the id token and email only when the options asked for them.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInStandInActivity;
import com.google.firebase.auth.SignInStandInAccounts;

public class GoogleSignInStandInActivity extends SignInStandInActivity {

    static final String EXTRA_REQUEST_ID_TOKEN = "request_id_token";
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_ACCOUNT_ID = "account_id";
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_EMAIL = "email";

    @Override
    protected String getProviderId() {
        return GoogleAuthProvider.PROVIDER_ID;
    }

    @Override
    protected String getScreenTitle() {
        return "Sign in with Google";
    }

    @Override
    protected Intent getResultData(SignInStandInAccounts.Account account) {
        Intent data = new Intent()
                .putExtra(EXTRA_ACCOUNT_ID, account.accountId)
                .putExtra(EXTRA_DISPLAY_NAME, account.name);
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_ID_TOKEN, false)) {
            data.putExtra(EXTRA_ID_TOKEN, account.token);
        }
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            data.putExtra(EXTRA_EMAIL, account.email);
        }
        return data;
    }
}
