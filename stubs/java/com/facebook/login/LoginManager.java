/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Login is not used for real here): log-in opens
 * FacebookLoginStandInActivity for a result with the SDK's request code 64206, and the result, forwarded
 * through the CallbackManager, reaches the registered FacebookCallback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** CallbackManagerImpl.RequestCodeOffset.Login in the SDK. */
    static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null
                        && data.hasExtra(FacebookLoginStandInActivity.EXTRA_TOKEN)) {
                    callback.onSuccess(new LoginResult(new AccessToken(
                            data.getStringExtra(FacebookLoginStandInActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookLoginStandInActivity.EXTRA_USER_ID))));
                } else {
                    callback.onError(new FacebookException("Log in attempt failed"));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginStandInActivity.class)
                .putStringArrayListExtra(FacebookLoginStandInActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
