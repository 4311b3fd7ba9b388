/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Login is not used for real here): log-in opens
 * SignInStandInActivity for a result, which the activity forwards through the CallbackManager to the
 * registered FacebookCallback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.google.firebase.auth.SignInStandInActivity;

import java.util.Collection;

public class LoginManager {

    /** The stand-in's request code for its log-in screen. */
    public static final int LOGIN_REQUEST_CODE = 4100;

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    /** The stand-in screen always returns the email, so the permissions change nothing. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, SignInStandInActivity.class), LOGIN_REQUEST_CODE);
    }
}
