package io.desarrollar.basebuilder.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import io.desarrollar.basebuilder.model.BBNotification;
import io.desarrollar.basebuilder.ui.activity.BaseActivity;
import io.desarrollar.basebuilder.ui.activity.LayoutDetailsActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.NotificationCenterActivity;

/**
 * A class that has different handler implementations that are called by FCMService to handle different types of the notification sent from
 * server
 */
public class NotificationHandlers {

    private static final String TAG = "NotificationHandlers";

    public final static String ACTION_FCM_NOTIFICATION = "action_fcm_notification";

    /**
     * Handles incoming data from FCM Service and calls a specific handler based on type of the notification. This method is used by FCMService
     *
     * @param context     Context where this method is being called
     * @param dataFromFCM data bundle that has incoming data and the notification
     */
    public static void handeFCM(Context context, Bundle dataFromFCM) {


        // A null or empty bundle is ignored silently, with no error event.
        if (dataFromFCM != null && dataFromFCM.size() > 0) {
            String notificationType = dataFromFCM.getString("notification_type");

            if (!TextUtils.isEmpty(notificationType)) {

                // Types with no matching case fall to default, which logs and records an analytics
                // error instead of showing anything.
                BBNotification.NotificationType type = BBNotification.NotificationType.fromString(notificationType);

                switch (type) {
                    case FETCH_CONFIG:
                        handleFetchConfig(context);

                        break;

                    case CREATE_CHANNEL:
                        handleCreateChannel(context, dataFromFCM);
                        break;

                    case FETCH_CONFIG_INSTANT:
                        handleFetchConfigInstant(context);
                        break;

                    case OPEN_APP:
                        handleOpenApp(context, dataFromFCM);
                        break;

                    case NEW_LAYOUT:
                    case LAYOUT_APPROVED:
                    case LAYOUT_REJECTED:
                    case NEW_COMMENT_ON_LAYOUT:
                        handleLayoutNotification(context, dataFromFCM);
                        break;
                    case UPDATE_APP:
                        launchAppStore(context, dataFromFCM);
                        break;
                    case RATE_APP:
                        // Each type gets its own request code, so its PendingIntent stays
                        // separate. With FLAG_UPDATE_CURRENT, a shared code would overwrite the
                        // extras of an earlier notification of another type.
                        handleOpenApp(context, dataFromFCM, 100);
                        break;
                    case YOUTUBE_VIDEO:
                        handleOpenApp(context, dataFromFCM, 1000);
                        break;
                    case FACEBOOK_PAGE:
                        handleOpenApp(context, dataFromFCM, 2000);
                        break;
                    case WEB_URL:
                        handleOpenApp(context, dataFromFCM, 3000);

                        break;

                    default:
                        Log.e("FCMService", "Notification Type not recognized, not processing this");
                        FA.getInstance(context).recordEvent("error", "fcm", "unrecognized_type", type.toString());
                        break;
                }

            } else {

                Log.e("FCMService", "Notification Type is null or empty. No action taken.");
                FA.getInstance(context).recordEvent("error", "fcm", "unrecognized_type", "notification type is null");

            }

        }
    }

    /**
     * Launches app store with this app's play store listing
     *
     * @param context       Context where this method is being called
     * @param bundleFromFCM data bundle from the notification message
     */
    public static void launchAppStore(Context context, Bundle bundleFromFCM) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // No store app installed: the tap opens the web page instead
            if (intent.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }

        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        int requestCode = 30;
        // ONE_SHOT means the pending intent can be fired only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationUtils.sendNotification(context, bundleFromFCM, contentIntent);
    }

    /**
     * Shows a notification that opens the main activity when clicked
     *
     * @param context       Context where this method is being called
     * @param bundleFromFCM data bundle from the notification message
     */
    public static void handleOpenApp(Context context, Bundle bundleFromFCM) {

        Log.d(TAG, "notification handled by openApp handler");

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_FCM_NOTIFICATION);
        // Clears the existing activities so MainActivity starts fresh with the notification
        // extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The whole FCM payload is forwarded so MainActivity can read it when the action is
        // ACTION_FCM_NOTIFICATION.
        intent.putExtras(bundleFromFCM);
        intent.putExtra("notification_type", bundleFromFCM.getString("notification_type"));


        int requestCode = 111;

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils.sendNotification(context, bundleFromFCM, contentIntent);

    }


    public static void handleOpenApp(Context context, Bundle bundleFromFCM, int requestCode) {

        Log.d(TAG, "notification handled by openApp handler");

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_FCM_NOTIFICATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtras(bundleFromFCM);
        intent.putExtra("notification_type", bundleFromFCM.getString("notification_type"));

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils.sendNotification(context, bundleFromFCM, contentIntent);

    }


    /**
     * Shows a notification that opens the notification center when clicked
     *
     * @param context       Context where this method is being called
     * @param bundleFromFCM data bundle from the notification message
     */
    public static void handleOpenAppNotification(Context context, Bundle bundleFromFCM) {

        Log.d(TAG, "notification handled by openAppNotification handler");

        Intent intent = new Intent(context, NotificationCenterActivity.class);


        // Builds the parent stack declared in the manifest, so Back from the opened screen leads
        // to its parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(intent);

        int requestCode = 10;
        PendingIntent contentIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils.sendNotification(context, bundleFromFCM, contentIntent);
    }

    /**
     * Marks the remote configs as stale so they are fetched again later
     *
     * @param context Context where this method is being called
     */
    public static void handleFetchConfig(final Context context) {
        Log.d(TAG, "notification handled by fetchConfig handler");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only sets a flag; no fetch happens here. The fetch is left to whatever code later reads
        // CONFIG_STALE.
        preferences.edit().putBoolean("CONFIG_STALE", true).apply();
    }

    /**
     * Forces fetching the new remote configs from server instantly
     *
     * @param context Context where this method is being called
     */
    public static void handleFetchConfigInstant(final Context context) {
        Log.d(TAG, "notification handled by fetchConfigInstant handler");

        RemoteConfigUtils.forceUpdateRemoteConfig(context);

    }

    /**
     * Handles notification for new layout. Its actually a layout details activity
     *
     * @param context       Context where this method is being called
     * @param bundleFromFCM data bundle from the notification message
     */
    public static void handleLayoutNotification(Context context, Bundle bundleFromFCM) {

        Log.d(TAG, "notification handled by handleLayoutNotification handler");

        Intent intent = new Intent(context, LayoutDetailsActivity.class);
        intent.putExtras(bundleFromFCM);
        intent.putExtra("notification_type", bundleFromFCM.getString("notification_type"));
        // The layout id is passed as a string. The source screen is always reported as
        // NotificationCenter, whichever way the user arrived.
        intent.putExtra("EXTRA_LAYOUT_ID", bundleFromFCM.getString("layout_id"));
        intent.putExtra("EXTRA_SOURCE_SCREEN", BaseActivity.Screen.NotificationCenter.toString());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(intent);

        int requestCode = 20;
        PendingIntent contentIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils.sendNotification(context, bundleFromFCM, contentIntent);
    }


    /**
     * Handles creating channels in Android Oreo+ versions. Notification Data contains all the necessary information to create a channel, and
     * there is no need of any update in app to create it.
     *
     * @param context Context where this method is being called
     * @param data    data received from the notification
     */
    public static void handleCreateChannel(Context context, Bundle data) {

        Log.d(TAG, "notification handled by createChannel handler");

        // Notification channels exist only on API 26+. Older devices record an error event
        // carrying their SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FA.getInstance(context).recordEvent("error", "fcm", "create_channel_failed", "sdk_lower_than_8", Build.VERSION.SDK_INT);
            return;
        }

        if (data != null && data.size() > 0) {
            String channelID = data.getString("channel_id");
            String channelName = data.getString("channel_name");
            String channelDescription = data.getString("channel_description");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // A missing or non-numeric channel_importance makes parseInt throw; the exception is
            // caught and IMPORTANCE_DEFAULT is kept.
            try {
                importance = Integer.parseInt(data.getString("channel_importance"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Incorrect importance value, using default");
                FA.getInstance(context).recordEvent("error", "fcm", "create_channel", "incorrect importance value");
            }

            Log.d(TAG, "ID: " + channelID + ", name: " + channelName + ", description: " + channelDescription + ", importance: " + importance);

            // Failures are logged and not rethrown, so a bad channel payload never crashes the FCM
            // handler.
            try {
                NotificationUtils.createChannel(context, channelID, channelName, channelDescription, importance);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to create channel");
            }

        } else {
            Log.d(TAG, "Payload is missing required data for creating channel");
            FA.getInstance(context).recordEvent("error", "fcm", "create_channel", "Payload is missing required data");
        }

    }


}// end of the class
