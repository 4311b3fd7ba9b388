/*
 * Runs the sign-in screen, offering Facebook and Google login, each turned into a Firebase
 * credential. A button click first checks the inherited app status and connectivity, then starts
 * the provider flow. The provider's answer returns through onActivityResult, which hands Google
 * results to firebaseAuthWithGoogle and every other request code to the Facebook callback manager,
 * whose success callback calls firebaseAuthWithFacebook. Both Firebase paths fill the shared
 * mAccount, ask layoutService to store the credentials in Firestore, and finish with RESULT_OK,
 * while a back press finishes with RESULT_CANCELED. mAccount is set in onBackendConnected, so the
 * service must be connected before a sign-in completes.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.NetworkUtils;

import java.util.Arrays;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginActivity extends BindServiceActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Created in setupFacebookStuff during onCreate; onActivityResult forwards every non-Google
     * result to it, which is how the registered Facebook callback receives the login outcome.
     */
    private CallbackManager mFacebookCallbackManager;
    private RelativeLayout middleContainer;
    private ImageView ivAuthLogo;
    private FancyButton btnFacebookSignin;
    private TextView tvHelpNFAQs;
    private TextView tvPrivacyPolicy;

    /**
     * Built once in configureGoogleSignInOption and reused to create mGoogleSignInClient; the null
     * checks there keep repeated calls from rebuilding either one.
     */
    private GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;


    /*Google Sign in*/
    private Button btnGoogleSignin;


    /**
     * Takes the account object from the bound layout service; both sign-in paths write the user's
     * name, email, UID and photo into this same object, so it has to be set before a Firebase
     * sign-in succeeds.
     */
    @Override
    public void onBackendConnected() {
        this.mAccount = layoutService.getAccount();
    }


    /**
     * Progress dialog shown while Firebase checks a credential; the Google path reuses the one
     * built in initViews, while the Facebook path replaces it with a fresh one on each attempt.
     */
    private MaterialDialog proDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        initViews();
        recordScreenView(TAG);
        // Registering the Facebook callback and building the Google client here means both are
        // ready before any button can start a sign-in.
        setupFacebookStuff();

        configureGoogleSignInOption();

    }

    private void setupFacebookStuff() {
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton but only receives results that
        // onActivityResult passes to mFacebookCallbackManager; cancel and error are only logged,
        // leaving the user on this screen.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "mFacebookCallbackManager: " + loginResult.getAccessToken());
                        firebaseAuthWithFacebook(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.w(TAG, "mFacebookCallbackManager:onCancel ");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "mFacebookCallbackManager: " + error.toString());
                    }
                });
    }

    /**
     * Exchanges a Facebook access token for a Firebase sign-in. On success the Firebase user's
     * display name, email, UID and photo URL are copied into mAccount, the service stores them in
     * Firestore, and the activity finishes with RESULT_OK; on failure the dialog closes and an
     * alert shows Firebase's localized message.
     */
    private void firebaseAuthWithFacebook(AccessToken token) {
        Log.d(TAG, "firebaseAuthWithFacebook:" + token.getUserId());
        proDialog = DialogUtils.getProgressDialog(this,
                getResources().getString(R.string.cbd_pro_dialog_sign_in_title),
                getResources().getString(R.string.cbd_pro_dialog_sign_in_content));
        DialogUtils.showDialog(proDialog);


        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mFirebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        Log.d(TAG, "signInWithCredential:success");
                        DialogUtils.hideDialog(proDialog);

                        FirebaseUser user = authResult.getUser();
                        // If Firebase returns no user, only the dialog is closed; the screen stays
                        // open and mAccount is left unchanged.
                        if (user != null) {
                            Log.d(TAG, "onComplete:signed_in: " +
                                    "UID: " + user.getUid() +
                                    " getVillageName: " + user.getDisplayName());

                            mAccount.setName(user.getDisplayName());
                            mAccount.setEmail(user.getEmail());
                            mAccount.setFbUID(user.getUid());

                            Uri uri = user.getPhotoUrl();
                            // The photo is optional; without it mAccount keeps whatever photo URL
                            // it already had.
                            if(uri!=null){
                                Log.e(TAG,"photUri: "+uri.toString());
                                mAccount.setPhotoUrl(uri.toString());
                            }

                            // Firestore is updated only after every field, including the UID, has
                            // been set, so the stored record carries the Firebase UID.
                            layoutService.updateUserCredentialInFirestore();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "signInWithCredential:failure", e);
                        DialogUtils.hideDialog(proDialog);
                        DialogUtils.showAlertDialog(LoginActivity.this,
                                getString(R.string.cbd_dialog_text_signin_error_title),
                                e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Binds the layout views and wires the two sign-in buttons and the help and privacy links.
     */
    private void initViews() {
        middleContainer = findViewById(R.id.auth_middle_container);
        ivAuthLogo = findViewById(R.id.iv_ac_auth_login_logo);
        ivAuthLogo.setImageDrawable(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_cloud)
                .color(Color.WHITE)
                .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
        btnFacebookSignin = findViewById(R.id.btn_facebook_sign_in);
        btnFacebookSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maintenance is checked before connectivity, so while the app is not live the
                // user sees only the maintenance alert and no network check runs.
                if (!appStatus.isLive()) {
                    DialogUtils.showAlertDialog(LoginActivity.this,
                            getString(R.string.cbd_dialog_text_app_maintenance_break_title),
                            getString(R.string.cbd_dialog_text_app_maintenance_break_content));
                    return;
                }

                // Without connectivity the provider flow is never started; only an alert is shown.
                if (NetworkUtils.hasConnectivity(LoginActivity.this)) {
                    signInWithFacebook();
                } else {
                    DialogUtils.showAlertDialog(LoginActivity.this,
                            getString(R.string.cbd_dialog_internet_connection_title),
                            getString(R.string.cbd_dialog_internet_connection_content));
                }
            }
        });

        /*Google Sign in button*/
        btnGoogleSignin = findViewById(R.id.btn_google_sign_in);
        btnGoogleSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appStatus.isLive()) {
                    DialogUtils.showAlertDialog(LoginActivity.this,
                            getString(R.string.cbd_dialog_text_app_maintenance_break_title),
                            getString(R.string.cbd_dialog_text_app_maintenance_break_content));
                    return;
                }

                if (NetworkUtils.hasConnectivity(LoginActivity.this)) {
                    signInWithGoogle();
                } else {
                    DialogUtils.showAlertDialog(LoginActivity.this,
                            getString(R.string.cbd_dialog_internet_connection_title),
                            getString(R.string.cbd_dialog_internet_connection_content));
                }
            }
        });

        tvHelpNFAQs = findViewById(R.id.tv_ac_auth_help_n_faqs);
        tvHelpNFAQs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help and privacy both open the web view screen and are told apart by the two
                // flags, which are swapped between the two links.
                gotoWebViewScreen(getString(R.string.cbd_screen_title_help_faqs), true, false, "");
            }
        });

        tvPrivacyPolicy = findViewById(R.id.tv_ac_auth_privacy_policy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWebViewScreen(getString(R.string.cbd_screen_title_privacy_policy), false, true, "");
            }
        });

        proDialog = DialogUtils.getProgressDialog(this,
                getResources().getString(R.string.cbd_pro_dialog_sign_in_title),
                getResources().getString(R.string.cbd_pro_dialog_sign_in_content));

    }


    /**
     * Asks Facebook for email and public profile; the result arrives later through
     * onActivityResult and the registered callback, not as a return value.
     */
    private void signInWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("email", "public_profile"));
    }


    /**
     * Launches Google's account picker; the chosen account comes back in onActivityResult under
     * RC_SIGN_IN.
     */
    private void signInWithGoogle() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Request code that onActivityResult uses to tell Google results apart from Facebook ones.
     */
    private static final int RC_SIGN_IN = REQUEST_CODE_GOOGLE_SIGN_IN;




    /**
     * Requests an ID token for the web client ID along with the email, because
     * firebaseAuthWithGoogle builds the Firebase credential from acct.getIdToken().
     */
    public void configureGoogleSignInOption() {
        if (gso == null) {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
        }

        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        }
    }

    /**
     * Copies the Google profile's name, email and photo into mAccount before contacting Firebase,
     * then signs in with the Google ID token. On success the Firebase UID is added, the service
     * stores the account in Firestore and the activity finishes with RESULT_OK; on failure only a
     * toast appears and the screen stays open.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        DialogUtils.showDialog(proDialog);

        mAccount.setName(acct.getDisplayName());
        mAccount.setEmail(acct.getEmail());
        Uri photoUrl = acct.getPhotoUrl();
        if (photoUrl != null) {
            mAccount.setPhotoUrl(photoUrl.toString());
        }

        // The second argument is the access token, which Firebase does not need when an ID token
        // is given.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        DialogUtils.hideDialog(proDialog);
                        if (!task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this, getString(R.string.cbd_toast_text_google_signing_error), Toast.LENGTH_SHORT).show();
                        } else {

                            FirebaseUser user = task.getResult().getUser();

                            mAccount.setFbUID(user.getUid());
                            layoutService.updateUserCredentialInFirestore();

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();

                        }
                    }
                });
    }

    /**
     * Signs out of Firebase and revokes the app's Google access, so the next Google attempt starts
     * without a cached account; each step is skipped if its client was never created.
     */
    private void revokeAccess() {
        // Firebase sign out
        if (mFirebaseAuth != null)
            mFirebaseAuth.signOut();

        // Google revoke access
        if (mGoogleSignInClient != null)
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.w(TAG, "revokeAccess : DONE");
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
        // Any request code other than RC_SIGN_IN is treated as belonging to Facebook's login flow.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.e(TAG, "onActivityResult: GOOGLE_SIGN_IN FAILED 1");
                Toast.makeText(this, getString(R.string.cbd_toast_text_google_signing_error), Toast.LENGTH_SHORT).show();
                // Signing out from firebase and revoking Google access
                revokeAccess();
            }
        } else {
            // Lets the Facebook SDK match the result to its own request and call the callback
            // registered in setupFacebookStuff.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns RESULT_CANCELED so the caller can tell a backed-out screen from a completed sign-in,
     * which returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        recordEvent("click_back_device", "Login", "click_back");
        super.onBackPressed();
    }

}
