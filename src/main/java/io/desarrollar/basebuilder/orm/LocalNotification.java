package io.desarrollar.basebuilder.orm;

import android.os.Bundle;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import io.desarrollar.basebuilder.model.BBNotification;
import io.desarrollar.basebuilder.util.Constants;

/**
 * A received push notification kept on the device for the notification centre. Built from the
 * bundle FirebaseNotificationService fills, and shown through toBBNotification.
 */
@Entity(tableName = "local_notifications")
public class LocalNotification {

    /**
     * Row id given by the database; toBBNotification uses it as the BBNotification id, so the
     * notification centre can find the row again.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Holds NotificationType.toString(); toBBNotification turns it back with fromString, so the
     * two must stay inverses.
     */
    @ColumnInfo(name = "notification_type")
    private String type = "";
    @ColumnInfo(name = "title")
    private String title = "";
    @ColumnInfo(name = "body")
    private String body = "";
    @ColumnInfo(name = "layout_id")
    private String layoutId = "";
    @ColumnInfo(name = "web_url")
    private String webUrl = "";
    @ColumnInfo(name = "video_id")
    private String videoId = "";
    @ColumnInfo(name = "page_name")
    private String pageName = "";
    /**
     * When the push was received, in epoch millis.
     */
    @ColumnInfo(name = "received_timestamp")
    private long timestamp;
    @ColumnInfo(name = "is_read")
    private boolean read = false;

    /**
     * Room builds rows read from the table through this constructor and the setters.
     */
    public LocalNotification() {

    }

    /**
     * Returns null when there is nothing to show: an empty bundle, a missing or unknown
     * notification type, or one of the types that only tell the app to do something
     * (create_channel, fetch_config, fetch_config_instant). Missing or null values are stored as
     * empty strings.
     */
    public static LocalNotification fromBundle(Bundle bundle) {
        // An empty bundle gives no row at all, not an empty one.
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        final BBNotification.NotificationType type = BBNotification.NotificationType
                .fromString(bundle.getString(Constants.KEY_NOTIFICATION_TYPE));
        if (type == null
                || type == BBNotification.NotificationType.CREATE_CHANNEL
                || type == BBNotification.NotificationType.FETCH_CONFIG
                || type == BBNotification.NotificationType.FETCH_CONFIG_INSTANT) {
            return null;
        }

        LocalNotification notification = new LocalNotification();
        // Stored as text so the row can be turned back with NotificationType.fromString.
        notification.setType(type.toString());
        notification.setTitle(bundle.getString(Constants.KEY_TITLE, ""));
        notification.setBody(bundle.getString(Constants.KEY_BODY, ""));
        notification.setLayoutId(bundle.getString(Constants.KEY_LAYOUT_ID, ""));
        notification.setWebUrl(bundle.getString(Constants.KEY_WEB_URL, ""));
        notification.setVideoId(bundle.getString(Constants.KEY_VIDEO_ID, ""));
        notification.setPageName(bundle.getString(Constants.KEY_PAGE_NAME, ""));
        // Time of receipt on this device, not of sending; getAllNotifications sorts by it.
        notification.setTimestamp(System.currentTimeMillis());
        notification.setRead(false);
        return notification;
    }

    /**
     * The notification centre's form of this row: id is the row id (as a string), isLocal is
     * true.
     */
    public BBNotification toBBNotification() {
        // Only rows read back from the database carry their generated id; one built by fromBundle
        // and not reloaded still has 0, so its id string is "0".
        BBNotification notification = new BBNotification(String.valueOf(id), title, body,
                BBNotification.NotificationType.fromString(type), timestamp, read);
        notification.setLayoutId(layoutId);
        notification.setWebUrl(webUrl);
        notification.setVideoId(videoId);
        notification.setPageName(pageName);
        // Row ids are small numbers, unlike Firestore document ids; isLocal keeps the two kinds
        // apart.
        notification.setIsLocal(true);
        return notification;
    }

    // region Setters / Getters

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getPageName() {
        return pageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isRead() {
        return read;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    // endregion
}
