/*
 * Stand-in for the Facebook Login dialog (com.facebook.FacebookActivity; Facebook Login is not used for
 * real here): the stand-in sign-in screen (SignInStandInActivity) for Facebook, returning the access
 * token and user id of the account entered.
 */
package com.facebook.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.SignInStandInActivity;
import com.google.firebase.auth.SignInStandInAccounts;

import java.util.ArrayList;

public class FacebookLoginStandInActivity extends SignInStandInActivity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";

    @Override
    protected String getProviderId() {
        return FacebookAuthProvider.PROVIDER_ID;
    }

    @Override
    protected String getScreenTitle() {
        return "Log in with Facebook";
    }

    @Override
    protected void addDetails(LinearLayout root) {
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            TextView tvPermissions = new TextView(this);
            tvPermissions.setText("Shares: " + TextUtils.join(", ", permissions));
            root.addView(tvPermissions);
        }
    }

    @Override
    protected Intent getResultData(SignInStandInAccounts.Account account) {
        return new Intent()
                .putExtra(EXTRA_TOKEN, account.token)
                .putExtra(EXTRA_USER_ID, account.accountId);
    }
}
