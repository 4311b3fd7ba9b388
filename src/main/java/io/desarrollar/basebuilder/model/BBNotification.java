package io.desarrollar.basebuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to reference the data needed for notifications
 */
@SuppressWarnings("unused")
public class BBNotification implements Parcelable {

    public static final Creator<BBNotification> CREATOR = new Creator<BBNotification>() {
        @Override
        public BBNotification createFromParcel(Parcel in) {
            return new BBNotification(in);
        }

        @Override
        public BBNotification[] newArray(int size) {
            return new BBNotification[size];
        }
    };
    /**
     * Fields default to empty strings so getters return non-null values unless set to null.
     */
    private String id = "";
    private String title = "";
    private String body = "";
    private long timestamp = 0;
    private boolean isRead = false;
    private String layoutId = "";
    private String videoId = "";
    private String pageName = "";
    private String webUrl = "";
    private boolean isLocal = false;
    private BBNotification.NotificationType type;

    /**
     * Read order must match writeToParcel exactly.
     */
    protected BBNotification(Parcel in) {
        id = in.readString();
        title = in.readString();
        body = in.readString();
        // An unknown type string gives a null type, which makes writeToParcel throw if the object
        // is parcelled again.
        type = NotificationType.fromString(in.readString());
        timestamp = in.readLong();
        // isRead is stored as an int, 1 for true and 0 for false.
        isRead = in.readInt() == 1;
        layoutId = in.readString();
        videoId = in.readString();
        pageName = in.readString();
        webUrl = in.readString();
        isLocal = in.readInt() == 1;
    }

    /**
     * Class constructor
     *
     * @param id        the document id
     * @param title     the notification title
     * @param body      the notification body
     * @param type      the notification type
     * @param timestamp the notification timestamp
     * @param isRead    whether the notification is read or not
     */
    public BBNotification(String id, String title, String body, NotificationType type, long timestamp, boolean isRead) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.type = type;
        this.timestamp = timestamp;
        this.isRead = isRead;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Gets the notification body
     *
     * @return the notification body
     */
    public String getBody() {
        return body;
    }

    /**
     * Gets the notification document id
     *
     * @return the notification document id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the layout id of the notification
     *
     * @return the layout id
     */
    public String getLayoutId() {
        return layoutId;
    }

    /**
     * Gets the page name
     *
     * @return the page name
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * Gets the notification timestamp
     *
     * @return the notification timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the notification title
     *
     * @return the notification title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the notification type
     *
     * @return the notification type
     */
    public NotificationType getType() {
        return type;
    }

    /**
     * Gets the video id
     *
     * @return the video id
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * Gets the web url
     *
     * @return the web url
     */
    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Gets whether the notification is local or not
     *
     * @return whether the notification is local or not
     */
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Gets whether the notification has been read or not
     *
     * @return whether the notification has been read or not
     */
    public boolean isRead() {
        return isRead;
    }

    /**
     * Sets the notification body
     *
     * @param body the new body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Sets the notification document id
     *
     * @param id the new id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets whether the notification is local or not
     *
     * @param isLocal whether the notification is local or not
     */
    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Sets the layout id
     *
     * @param layoutId the new layout id
     */
    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Sets the page name
     *
     * @param pageName the new page name
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Sets whether the notification is read or not
     *
     * @param read the new value to assign
     */
    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Sets the notification timestamp
     *
     * @param timestamp the new timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the notification title
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the notification type
     *
     * @param type the new type
     */
    public void setType(NotificationType type) {
        this.type = type;
    }

    /**
     * Sets the video id
     *
     * @param videoId the new video id
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Sets the web url
     *
     * @param webUrl the new web url
     */
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(body);
        // Written as its string value, for example "new_layout", and read back through fromString.
        dest.writeString(type.toString());
        dest.writeLong(timestamp);
        dest.writeInt(this.isRead ? 1 : 0);
        dest.writeString(layoutId);
        dest.writeString(videoId);
        dest.writeString(pageName);
        dest.writeString(webUrl);
        dest.writeInt(this.isLocal ? 1 : 0);
    }

    /**
     * Enum to identify the notification types
     */
    public enum NotificationType {
        CREATE_CHANNEL("create_channel"),
        FETCH_CONFIG("fetch_config"),
        FETCH_CONFIG_INSTANT("fetch_config_instant"),
        OPEN_APP("open_app"),
        ASK_TRANSLATION("ask_translation"),
        NEW_LAYOUT("new_layout"),
        LAYOUT_APPROVED("layout_approved"),
        LAYOUT_REJECTED("layout_rejected"),
        NEW_COMMENT_ON_LAYOUT("new_comment_on_layout"),
        RATE_APP("rate_app"),
        UPDATE_APP("update_app"),
        YOUTUBE_VIDEO("youtube_video"),
        FACEBOOK_PAGE("facebook_page"),
        WEB_URL("web_url");

        /**
         * Lookup table from string value to constant, built once when the enum loads.
         */
        private static final Map<String, NotificationType> typesByValue = new HashMap<>();

        static {
            for (NotificationType type : NotificationType.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final String value;

        NotificationType(String value) {
            this.value = value;
        }

        /**
         * Returns null for any value that is not listed, including null.
         */
        public static BBNotification.NotificationType fromString(String value) {
            return typesByValue.get(value);
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
