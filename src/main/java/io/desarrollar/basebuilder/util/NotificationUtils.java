package io.desarrollar.basebuilder.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.squareup.picasso.Picasso;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Account;
import io.desarrollar.basebuilder.service.EventReceiver;
import io.desarrollar.basebuilder.ui.activity.MainActivity;

/**
 * Utility class for notification related operations.
 */
public class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    // channel IDs
    public static final String CHANNEL_ID_STANDARD = "standard";
    public static final String CHANNEL_ID_FOREGROUND = "foreground";


    /**
     * The same fixed id is used when posting and when dismissing, so dismiss cancels exactly this
     * notification.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 4096;

    /**
     * Dismisses a forced foreground notification
     *
     * @param context which context to use to dismiss notification
     */
    public static void dismissForcedForegroundNotification(Context context) {
        cancel(context, FOREGROUND_NOTIFICATION_ID);
    }

    /**
     * Creates a foreground notification for service
     *
     * @param context context to create notification
     * @return created foreground notification
     */
    public static Notification createForegroundNotification(Context context, Account account) {

        // account must be non-null; its id and provider decide which text is shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_FOREGROUND);
        builder.setContentTitle(context.getString(R.string.foreground_notification_title));
        String text;
        if (TextUtils.isEmpty(account.getFbUID()) || account.getAccountProvider() == Account.AccountProvider.EMPTY) {
            text = context.getString(R.string.cbd_text_profile_account_empty);
        } else {
            String provider = account.getAccountProvider().toString();
            text = context.getString(R.string.foreground_notification_content, provider);
        }

        builder.setContentText(text);
        builder.setContentIntent(createOpenApplicationIntent(context));
        builder.addAction(R.mipmap.ic_launcher, "STOP", createStopSericeIntent(context));
        builder.setWhen(0); // hide timestamp
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // Builder already received the channel id; it is set again only on API 26+.
        if (Compatibility.runsTwentySix()) {
            builder.setChannelId(CHANNEL_ID_FOREGROUND);
        }

        return builder.build();
    }

    /**
     * Creates a pending intent to launch Main Activity of the application
     *
     * @param context context to create intent
     * @return pending intent to open main activity
     */
    private static PendingIntent createOpenApplicationIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with no flags: an existing matching PendingIntent is reused unchanged.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Creates a pending intent that sends the stop foreground service broadcast
     *
     * @param context context to create intent
     * @return pending intent to broadcast
     */
    private static PendingIntent createStopSericeIntent(Context context) {
        Intent intent = new Intent(context, EventReceiver.class);
        intent.setAction("stop_foreground_service");

        // Tapping STOP broadcasts "stop_foreground_service" to EventReceiver.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Sends a notification from Firebased Cloud Messaging, formats data from FCM to use with sendNotification method.
     *
     * @param context          Context of the service
     * @param bundleToSendData notification data
     * @param contentIntent    intent that will be launched when this notification is clicked
     */
    public static void sendNotification(Context context, Bundle bundleToSendData, PendingIntent contentIntent) {
        if (bundleToSendData != null) {

            // Using the uptime as the id gives each post a new id, so notifications stack instead
            // of replacing each other. The int cast wraps after about 24.8 days of uptime (2^31
            // ms), so ids are unique only in practice.
            int notificationID = (int) SystemClock.uptimeMillis();              // use time to generate new ID
            String title = bundleToSendData.getString("title");
            String content = bundleToSendData.getString("body");
            String bigText = bundleToSendData.getString("big_body");

            String channelID = bundleToSendData.getString("channel_id");
            String bigPictureURL = bundleToSendData.getString("image_url");
            String largeIconURL = bundleToSendData.getString("thumb_url");

            if (TextUtils.isEmpty(channelID)) {
                channelID = CHANNEL_ID_STANDARD;
            }

            // Both title and body are required; if either is missing, nothing is posted and an
            // analytics error is recorded.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {


                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);

                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setColor(0xFF72003D);

                // Attach thumbnail if included in message
                if (!TextUtils.isEmpty(largeIconURL)) {
                    try {
                        // Picasso's get() blocks and throws when called on the main thread, so
                        // this method must run off the UI thread. A failed load only drops the
                        // icon.
                        Bitmap bitmap = Picasso.get().load(largeIconURL).get();
                        builder.setLargeIcon(bitmap);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to set large icon", e);
                    }
                }

                // Check to see if notification has big image
                if (!TextUtils.isEmpty(bigPictureURL)) {
                    try {
                        // Attempt to create big image notification
                        Bitmap bitmapBig = Picasso.get().load(bigPictureURL).get();
                        NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmapBig);

                        if (!TextUtils.isEmpty(bigText))
                            picStyle.setSummaryText(bigText);

                        builder.setStyle(picStyle);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to set big picture", e);
                    }
                } else if (!TextUtils.isEmpty(bigText)) {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
                }

                if (contentIntent != null)
                    builder.setContentIntent(contentIntent);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                notificationManagerCompat.notify(notificationID /* ID of notification */, builder.build());

            } else {
                Log.e(TAG, "Failed to show notification because title or body is empty.");
                FA.getInstance(context).recordEvent("error", "fcm", "send_notification_to_tray", "failed to send: title or body empty");
            }

        }
    }

    /**
     * Initializes all the notification channels in this application. This should only run on API 26+
     *
     * @param context
     */
    public static void initializeChannels(Context context) {
        // Channels do not exist below API 26, so there is nothing to create.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        createChannel(
                context,
                NotificationUtils.CHANNEL_ID_STANDARD,
                context.getString(R.string.default_notification_channel_name),
                context.getString(R.string.default_notification_channel_description),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        createChannel(
                context,
                NotificationUtils.CHANNEL_ID_FOREGROUND,
                context.getString(R.string.foreground_notification_channel_name),
                context.getString(R.string.foreground_notification_channel_description),
                NotificationManager.IMPORTANCE_MIN
        );
    }

    /**
     * Creates a android o notification channel to be used in the application
     *
     * @param context     context to create notificaion channel
     * @param channelId   id used to identify this channel
     * @param name        name of the notification channel seen by user
     * @param description description of the notification channel
     * @param importance  importance level of the notification channel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected static void createChannel(Context context, String channelId, String name, String description, int importance) {

        // Creating a channel whose id already exists updates its name and description, but the app
        // cannot change the importance of an existing channel.
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        if (notificationManager == null) return;

        final NotificationChannel channel = new NotificationChannel(channelId, name, importance);

        channel.setDescription(description);
        channel.setShowBadge(false);

        notificationManager.createNotificationChannel(channel);
    }

    private static void cancel(final Context context, final String tag, final int notificationID) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        try {
            notificationManagerCompat.cancel(tag, notificationID);
        } catch (final RuntimeException exception) {
            // Do not crash when failing to cancel a notification.
            Log.d(TAG, "unable to cancel notification", exception);
        }
    }

    private static void cancel(final Context context, final int notificationID) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        try {
            notificationManagerCompat.cancel(notificationID);
        } catch (final RuntimeException exception) {
            // Do not crash when failing to cancel a notification.
            Log.d(TAG, "unable to cancel notification", exception);
        }
    }

    /**
     * Runtime exceptions from the system are logged and swallowed, so a failed post never crashes
     * the caller.
     */
    public static void notify(final Context context, final int notificationID, final Notification notification) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        try {
            notificationManagerCompat.notify(notificationID, notification);
        } catch (final RuntimeException exception) {
            // Do not crash when failing to notify.
            Log.d(TAG, "unable to make notification", exception);
        }
    }

}
