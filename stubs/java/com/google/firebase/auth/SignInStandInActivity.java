/*
 * Stand-in only, no counterpart in the sign-in SDKs: the screen that the Google and Facebook sign-in
 * stand-ins (GoogleSignInStandInActivity, FacebookLoginStandInActivity) show in place of their account
 * choosers. A plain screen built in code: name and email fields, prefilled from the system properties
 * basebuilder.signin.name / basebuilder.signin.email, and a "Sign in" button that registers the account
 * with SignInStandInAccounts and returns RESULT_OK with what the provider hands back; back returns
 * RESULT_CANCELED.
 */
package com.google.firebase.auth;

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

public abstract class SignInStandInActivity extends Activity {

    private EditText etName;
    private EditText etEmail;

    /** "google.com" or "facebook.com". */
    protected abstract String getProviderId();

    protected abstract String getScreenTitle();

    /** The result Intent the provider's SDK reads back. */
    protected abstract Intent getResultData(SignInStandInAccounts.Account account);

    /** Lines under the title, e.g. what is shared; none by default. */
    protected void addDetails(LinearLayout root) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(getScreenTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);
        addDetails(root);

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
                getProviderId(), name.isEmpty() ? null : name, email);
        setResult(RESULT_OK, getResultData(account));
        finish();
    }
}
