/*
 * Answers Android API-level questions about the running device and about the app's declared target
 * SDK, and uses them to start a service the way the platform expects. runsAndTargetsTwentySix
 * combines a Build.VERSION.SDK_INT check with a PackageManager lookup of targetSdkVersion.
 * startService uses that result to choose between a foreground start and a plain one.
 */
package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class Compatibility {

    /**
     * Log tag used when a service start fails.
     */
    private static String TAG = "Compatibility";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True only when the device runs API 26 or higher and the manifest target is also 26 or
     * higher; if the target lookup fails, the result depends on the device level alone.
     */
    public static boolean runsAndTargetsTwentySix(Context context) {
        return runsTwentySix() && targetsTwentySix(context);
    }

    public static boolean runsTwentyFour() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean runsTwentySix() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The RuntimeException catch covers platform refusals such as IllegalStateException from a
     * background start; the failure is only logged at debug level, so callers get no signal that
     * the service did not start.
     */
    public static void startService(Context context, Intent serviceIntent) {
        try {
            if (runsAndTargetsTwentySix(context)) {
                /*
                  On Android 8.0 (API level 26) and above, services
                  are started as foreground services.
                */
                serviceIntent.putExtra("needs_foreground_service", true);
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, context.getClass().getSimpleName() + " was unable to start service");
        }
    }

    /**
     * Falls back to true when the package lookup throws or returns null, so an unknown target is
     * treated as a modern one.
     */
    private static boolean targetsTwentyFour(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            if (applicationInfo != null) {
                return applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (RuntimeException ignored) {
        }
        return true;
    }

    /**
     * Same fallback as targetsTwentyFour: any lookup failure counts as targeting API 26.
     */
    private static boolean targetsTwentySix(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            if (applicationInfo != null) {
                return applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (RuntimeException ignored) {
        }
        return true;
    }

    /**
     * API 28 check; unlike the two-part check above, the target SDK is not consulted.
     */
    public static boolean twentyEight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
