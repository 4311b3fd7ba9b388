/*
 * Handles Firebase Cloud Messaging pushes and registration tokens. onMessageReceived runs three
 * stages, each with its own try/catch: it copies the data payload into a Bundle and adds
 * type-specific keys, hands the bundle to NotificationHandlers.handeFCM, and saves it as a
 * LocalNotification. A failure in one stage is logged to Crashlytics and FA, and the next stage
 * still runs. The version and type checks return early from the first stage, which skips both
 * later stages. onNewToken records the token as an analytics user property, stores it under
 * "prefs_fcm_token" and forwards it to LayoutService with the action "fcm_token_refresh".
 */
package io.desarrollar.basebuilder.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.desarrollar.basebuilder.model.BBNotification;
import io.desarrollar.basebuilder.orm.AppDatabase;
import io.desarrollar.basebuilder.orm.LocalNotification;
import io.desarrollar.basebuilder.util.Compatibility;
import io.desarrollar.basebuilder.util.FA;
import io.desarrollar.basebuilder.util.NotificationHandlers;
import io.desarrollar.basebuilder.util.NotificationUtils;

import java.util.Map;

public class FirebaseNotificationService extends FirebaseMessagingService {

    private static final String TAG = FirebaseNotificationService.class.getSimpleName();

    /**
     * The token is committed to preferences first and then also sent in the extra_fcm_token extra.
     * The service is started through Compatibility.startService, as in EventReceiver.
     */
    private void handleToken(String token) {
        // save token to pref
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("prefs_fcm_token", token).commit();

        // send token to service
        final Intent intent = new Intent(FirebaseNotificationService.this, LayoutService.class);
        intent.setAction("fcm_token_refresh");
        intent.putExtra("extra_fcm_token", token);
        Compatibility.startService(FirebaseNotificationService.this, intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The bundle is created outside the try, so the handler and database stages still get it
        // even when parsing fails. It stays empty when the payload is empty.
        final Bundle bundle = new Bundle();

        final Map<String, String> data = remoteMessage.getData();

        try {
            // A push with no data payload skips parsing entirely. handeFCM and
            // LocalNotification.fromBundle then receive an empty bundle.
            if (data != null && data.size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                if (data.containsKey("minimum_version_code")) {
                    // A value that is not a number throws NumberFormatException, which lands in
                    // the outer catch. The message is then handled with whatever the bundle holds
                    // so far, which is nothing.
                    final int minimumVersionCode = Integer.parseInt(data.get("minimum_version_code"));

                    // If the package lookup fails, the version stays 0, so any positive minimum
                    // drops the message.
                    int currentVersionCode = 0;
                    try {
                        final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        currentVersionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // For example, a minimum of 5 with an installed versionCode of 3 gives 3 < 5,
                    // so the message is recorded and dropped with no notification and no database
                    // row.
                    if (currentVersionCode < minimumVersionCode) {
                        FA.getInstance(this).recordEvent("error", "fcm", "dropped fcm because lower than   "
                                + "minimum version code", data.get("id"));
                        return;
                    }
                }

                // Missing keys yield null, and null is stored in the bundle as is.
                final String notificationType = data.get("notification_type");
                final String id = data.get("id");
                final String title = data.get("title");
                final String body = data.get("body");
                final String bigBody = data.get("big_body");
                final String imageUrl = data.get("image_url");
                final String thumbUrl = data.get("thumb_url");

                bundle.putString("notification_type", notificationType);
                bundle.putString("id", id);
                bundle.putString("title", title);
                bundle.putString("body", body);
                bundle.putString("big_body", bigBody);
                bundle.putString("image_url", imageUrl);
                bundle.putString("thumb_url", thumbUrl);

                // With an empty or missing type, the switch is skipped and the bundle carries only
                // the common fields above.
                if (!TextUtils.isEmpty(notificationType)) {
                    final BBNotification.NotificationType type = BBNotification.NotificationType
                            .fromString(notificationType);

                    // fromString returns null for an unrecognised type name. The return here skips
                    // the handler and the database save.
                    if (type == null) {
                        FA.getInstance(this).recordEvent("error", "fcm", "error",
                                "dropped fcm because notification type unknown: " + notificationType);
                        return;
                    }

                    // Each type adds only the extra keys that its handling reads. The four
                    // layout-related types share the single layout_id key.
                    switch (type) {
                        case WEB_URL:
                            bundle.putString("web_url", data.get("web_url"));
                            break;
                        case YOUTUBE_VIDEO:
                            bundle.putString("video_id", data.get("video_id"));
                            break;
                        case FACEBOOK_PAGE:
                            bundle.putString("page_name", data.get("page_name"));
                            break;
                        case CREATE_CHANNEL:
                            final String channelId = data.get("channel_id");
                            final String channelName = data.get("channel_name");
                            final String channelDescription = data
                                    .get("channel_description");
                            final String channelImportance = data
                                    .get("channel_importance");
                            bundle.putString("channel_id", channelId);
                            bundle.putString("channel_name", channelName);
                            bundle.putString("channel_description", channelDescription);
                            bundle.putString("channel_importance", channelImportance);
                            break;
                        case NEW_LAYOUT:
                        case LAYOUT_APPROVED:
                        case LAYOUT_REJECTED:
                        case NEW_COMMENT_ON_LAYOUT:
                            bundle.putString("layout_id", data.get("layout_id"));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

            FA.getInstance(this).recordEvent("error", "fcm", "error", "failed to handle data");
        }

        try {
            // A push may start the process, before LayoutService has created the channels.
            NotificationUtils.initializeChannels(this);
            // This runs even if parsing threw, using the partial or empty bundle.
            NotificationHandlers.handeFCM(this, bundle);
        } catch (Exception e) {
            // report exception to Crashlytics
            Log.e(TAG, "failed to handle FCM", e);
            Crashlytics.logException(e);

            FA.getInstance(this).recordEvent("error", "fcm", "error", "failed to handle FCM");
        }

        // save this notification to the database
        try {
            // fromBundle may return null, for example for a bundle it cannot map, in which case
            // nothing is inserted.
            final LocalNotification n = LocalNotification.fromBundle(bundle);
            if (n != null) {
                AppDatabase.getDatabase(this).localNotificationDAO().insertNotification(n);
            }
        } catch (Exception e) {
            // report exception to Crashlytics
            Log.e(TAG, "failed to write fcm to database", e);
            Crashlytics.logException(e);

            FA.getInstance(this).recordEvent("error", "fcm", "error", "failed to write fcm to database");
        }
    }

    // saves the new token and hands it to the layout service
    @Override
    public void onNewToken(String token) {
        // The analytics property is set before handleToken, so it is recorded even if starting the
        // service fails.
        super.onNewToken(token);
        Log.d(TAG, "onNewToken");

        FA.getInstance(this).setUserProperty("fcm_token", token);

        handleToken(token);
    }

}
