/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics is not served): non-fatal
 * exceptions are written to the Android log instead of being sent to a crash-reporting server.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
