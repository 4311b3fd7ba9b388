/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

/**
 * Passed to the error callbacks; the stand-in's ads never fail, so none is ever made.
 */
public class AdError {

    private AdError() {
    }
}
