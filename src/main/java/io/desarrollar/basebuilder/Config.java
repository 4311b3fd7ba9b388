/*
 * Holds the banner, interstitial and native ad placement ids as compile-time string constants.
 */
package io.desarrollar.basebuilder;

/**
 * Ad placement ids
 */
public class Config {

    public static final String BANNER_AD_PLACEMENT_ID = "YOUR_BANNER_AD_PLACEMENT_ID";

    public static final String INTERSTITIAL_AD_PLACEMENT_ID = "YOUR_INTERSTITIAL_AD_PLACEMENT_ID";

    public static final String NATIVE_AD_PLACEMENT_LAYOUT_COLLECTION = "YOUR_NATIVE_AD_PLACEMENT_ID";
}
