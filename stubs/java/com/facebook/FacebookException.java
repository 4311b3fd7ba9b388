/*
 * Stand-in for com.facebook.FacebookException (Facebook Login is not used for real here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
