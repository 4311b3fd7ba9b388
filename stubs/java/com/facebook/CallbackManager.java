/*
 * Stand-in for com.facebook.CallbackManager (Facebook Login is not used for real here): the activity
 * forwards onActivityResult here, and the result of the log-in screen reaches the callback that
 * LoginManager registered.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.SignInStandInActivity;

public class CallbackManager {

    private FacebookCallback<LoginResult> mLoginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    /** True when the result was the log-in screen's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE) {
            return false;
        }
        // Any result but OK counts as cancelled here, while the real SDK reports failures through
        // onError.
        if (resultCode == Activity.RESULT_OK) {
            mLoginCallback.onSuccess(new LoginResult(new AccessToken(
                    data.getStringExtra(SignInStandInActivity.EXTRA_TOKEN),
                    data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL))));
        } else {
            mLoginCallback.onCancel();
        }
        return true;
    }
}
