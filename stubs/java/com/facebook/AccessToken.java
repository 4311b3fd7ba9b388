/*
 * Stand-in for com.facebook.AccessToken (Facebook Login is not used for real here): the token that
 * SignInStandInActivity returned; the user id is the email entered there.
 */
package com.facebook;

public final class AccessToken {

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
