/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

/**
 * Passed to the error callbacks; the stand-in's ads never fail, so none is ever made.
 */
public class AdError {
}
