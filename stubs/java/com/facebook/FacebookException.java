/*
 * Stand-in for com.facebook.FacebookException (Facebook Login is not used for real here): the
 * stand-in's log-in only succeeds or is cancelled, so none is made.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
