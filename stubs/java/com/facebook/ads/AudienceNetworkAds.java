/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {

    private static final String TAG = "AudienceNetworkAds";

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize: stand-in, ads are local placeholders");
    }
}
