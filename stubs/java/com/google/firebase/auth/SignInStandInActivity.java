/*
 * Stand-in only, no counterpart in the sign-in SDKs: the one screen that the Google and Facebook
 * sign-in stand-ins open in place of their own. A plain screen built in code: name and email fields,
 * prefilled from the system properties basebuilder.signin.name / basebuilder.signin.email, and a
 * "Sign in" button that returns RESULT_OK with the name, the email and a token made of both, which
 * FirebaseAuth.signInWithCredential reads back; back returns RESULT_CANCELED.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInStandInActivity extends Activity {

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_TOKEN = "token";

    /** The token a provider hands on: the account's name and email, as FirebaseAuth reads them. */
    public static String token(String name, String email) {
        Uri.Builder token = new Uri.Builder().scheme("standin").authority("account")
                .appendQueryParameter(EXTRA_EMAIL, email);
        if (name != null) {
            token.appendQueryParameter(EXTRA_NAME, name);
        }
        return token.build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText etName = new EditText(this);
        etName.setHint("Name");
        etName.setText(System.getProperty("basebuilder.signin.name", ""));
        root.addView(etName);
        final EditText etEmail = new EditText(this);
        etEmail.setHint("Email");
        etEmail.setText(System.getProperty("basebuilder.signin.email", ""));
        root.addView(etEmail);
        Button btnSignIn = new Button(this);
        btnSignIn.setText("Sign in");
        btnSignIn.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            if (email.isEmpty()) {
                etEmail.setError("Enter an email");
                return;
            }
            name = name.isEmpty() ? null : name;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, name).putExtra(EXTRA_EMAIL, email)
                    .putExtra(EXTRA_TOKEN, token(name, email)));
            finish();
        });
        root.addView(btnSignIn);
        setContentView(root);
    }
}
