/*
 * Stand-in for com.facebook.FacebookCallback (Facebook Login is not used for real here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
