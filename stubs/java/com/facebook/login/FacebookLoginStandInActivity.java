/*
 * Stand-in for the Facebook Login dialog (com.facebook.FacebookActivity; Facebook Login is not used for
 * real here). A plain screen built in code: name and email fields, prefilled from the system properties
 * basebuilder.signin.name / basebuilder.signin.email, and a "Sign in" button that registers the account
 * with the Firebase Auth stand-in and returns RESULT_OK with its access token; back returns
 * RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.SignInStandInAccounts;

import java.util.ArrayList;

public class FacebookLoginStandInActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";

    private EditText etName;
    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            TextView tvPermissions = new TextView(this);
            tvPermissions.setText("Shares: " + TextUtils.join(", ", permissions));
            root.addView(tvPermissions);
        }

        etName = new EditText(this);
        etName.setHint("Name");
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setText(System.getProperty("basebuilder.signin.name", ""));
        root.addView(etName);

        etEmail = new EditText(this);
        etEmail.setHint("Email");
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etEmail.setText(System.getProperty("basebuilder.signin.email", ""));
        root.addView(etEmail);

        Button btnSignIn = new Button(this);
        btnSignIn.setText("Sign in");
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        root.addView(btnSignIn);
        setContentView(root);
    }

    /** The account id comes from the email, so an email is needed. */
    private void signIn() {
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            etEmail.setError("Enter an email");
            return;
        }
        SignInStandInAccounts.Account account = SignInStandInAccounts.register(
                FacebookAuthProvider.PROVIDER_ID, name.isEmpty() ? null : name, email);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, account.token)
                .putExtra(EXTRA_USER_ID, account.accountId));
        finish();
    }
}
