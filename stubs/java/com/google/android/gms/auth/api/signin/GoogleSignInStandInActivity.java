/*
 * Stand-in for the Google account chooser that play-services-auth shows (its sign-in service cannot run
 * here). A plain screen built in code: name and email fields, prefilled from the system properties
 * basebuilder.signin.name / basebuilder.signin.email, and a "Sign in" button that registers the account
 * with the Firebase Auth stand-in and returns RESULT_OK with it; back returns RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInStandInAccounts;

public class GoogleSignInStandInActivity extends Activity {

    static final String EXTRA_REQUEST_ID_TOKEN = "request_id_token";
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_ACCOUNT_ID = "account_id";
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_EMAIL = "email";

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
        title.setText("Sign in with Google");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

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
                GoogleAuthProvider.PROVIDER_ID, name.isEmpty() ? null : name, email);
        Intent data = new Intent()
                .putExtra(EXTRA_ACCOUNT_ID, account.accountId)
                .putExtra(EXTRA_DISPLAY_NAME, account.name);
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_ID_TOKEN, false)) {
            data.putExtra(EXTRA_ID_TOKEN, account.token);
        }
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            data.putExtra(EXTRA_EMAIL, account.email);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
