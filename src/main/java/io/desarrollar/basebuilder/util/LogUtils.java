/*
 * Wraps android.util.Log so every call site is gated by the single LOGGING_ENABLED switch. Debug
 * and verbose calls also require Log.isLoggable for their tag, while info, warning and error calls
 * depend on the switch alone. makeLogTag builds prefixed tags capped to a fixed length, and
 * LARGELOG splits long strings across several debug lines.
 */
package io.desarrollar.basebuilder.util;

import android.util.Log;

/**
 * Helper class to add log messages across classes.
 */
public class LogUtils {

    /**
     * Log LARGE **string** line by line, if it it exceeds the debug lenght. Do not use for objects.
     *
     * @param TAG
     * @param message
     */
    public static void LARGELOG(String TAG, String message) {
        if (LOGGING_ENABLED) {
            // Recurses on the remainder, so a 9000-character message is logged as three debug
            // lines of 4000, 4000 and 1000 characters. A null message throws when logging is
            // enabled.
            if (message.length() > 4000) {
                Log.d(TAG, message.substring(0, 4000));
                LARGELOG(TAG, message.substring(4000));
            } else {
                Log.d(TAG, message);
            }
        }
    }

    /**
     * Public and mutable, and every method reads it on each call, so changing it takes effect
     * immediately.
     */
    public static boolean LOGGING_ENABLED = true;

    private static final String LOG_PREFIX = "BASE_DESIGNER";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Tags built by makeLogTag stay within 23 characters, which Log.isLoggable requires on older
     * Android versions.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(String str) {
        // The prefix is 13 characters, so names up to 10 characters are kept whole. Longer names
        // are cut to 9 characters: "NotificationHandlers" becomes "BASE_DESIGNERNotificat", which
        // is 22 characters.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(String tag, String message) {
        if (LOGGING_ENABLED) {
            // Unlike the info, warning and error methods, debug and verbose output also depends on
            // the tag's loggable level.
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, message);
            }
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, message, cause);
            }
        }

    }

    public static void LOGV(String tag, String message) {
        if (LOGGING_ENABLED) {
            if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, message);
            }
        }
    }

    public static void LOGV(String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, message, cause);
            }
        }
    }

    /**
     * Info, warning and error output is gated only by LOGGING_ENABLED, with no per-tag level
     * check.
     */
    public static void LOGI(String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.i(tag, message);
        }
    }

    public static void LOGI(String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            Log.i(tag, message, cause);
        }
    }

    public static void LOGW(String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.w(tag, message);
        }
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            Log.w(tag, message, cause);
        }
    }

    public static void LOGE(String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.e(tag, message);
        }
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            Log.e(tag, message, cause);
        }
    }
}
