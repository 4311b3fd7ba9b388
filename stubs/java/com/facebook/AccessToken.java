/*
 * Stand-in for com.facebook.AccessToken (Facebook Login is not used for real here): the token and user
 * id that FacebookLoginStandInActivity returned.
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

    /** Like the SDK's, it leaves the token itself out of logs. */
    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + mUserId + "}";
    }
}
