package io.desarrollar.basebuilder.util;

import android.content.pm.PackageManager;

/**
 * Util methods to verify permissions.
 */

public abstract class PermissionUtils {

    /**
     * Checks if all the given permissions are granted.
     *
     * @param grantResults     The grant results for the corresponding permissions
     *                         which is either {@link PackageManager#PERMISSION_GRANTED}
     *                         or {@link PackageManager#PERMISSION_DENIED}. Never null
     *
     *                         <p class="note"><strong>Note:</strong> It is possible that the permissions request interaction
     *                         with the user is interrupted. In this case you will receive empty permissions
     *                         and results arrays which should be treated as a cancellation.</p>
     * @return true if the array is not empty and every result is granted
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // an empty result array means the permission request interaction was interrupted
        if(grantResults.length < 1) return false;

        // A single non-granted result fails the whole check.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
