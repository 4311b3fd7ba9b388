/*
 * Models a user comment attached to a layout, strategy or strategy request, with an author, a body
 * and a status. It passes between Android components as a Parcelable, whose reading constructor
 * must take fields in exactly the order writeToParcel writes them. It goes to Firestore through
 * toMap. The two enums convert between constants and lowercase strings, which both the parcel and
 * the map use.
 */
package io.desarrollar.basebuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Comment implements Parcelable {

    /**
     * Android uses this to rebuild comments from a parcel through the protected constructor.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    private String commentId;
    private Author author;
    private String parentContentId;
    private Comment.ContentType parentContentType;

    /**
     * Stores every field as given without checks; parentContentType and status must be set before
     * toMap or writeToParcel, which call toString on them.
     */
    public Comment(Author author, String commentId, String parentContentId, ContentType parentContentType, String body, ComentStatus status, long timestamp) {
        this.author = author;
        this.commentId = commentId;
        this.parentContentId = parentContentId;
        this.parentContentType = parentContentType;
        this.body = body;
        this.status = status;
        this.timestamp = timestamp;
    }

    /**
     * Reads author, id, parent id, parent type, body, status and timestamp, the same order
     * writeToParcel writes; changing one side alone shifts every later field. An unknown type or
     * status string comes back as null.
     */
    protected Comment(Parcel in) {
        // readParcelable needs a class loader that can find Author in order to rebuild it.
        author = in.readParcelable(Author.class.getClassLoader());
        commentId = in.readString();
        parentContentId = in.readString();
        parentContentType = ContentType.fromString(in.readString());
        body = in.readString();
        status = ComentStatus.fromString(in.readString());
        timestamp = in.readLong();
    }

    private String body;
    private Comment.ComentStatus status;
    private long timestamp;

    public int describeContents() {
        return 0;
    }

    // region Setters / Getters

    public Author getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getParentContentId() {
        return parentContentId;
    }

    public Comment.ContentType getParentContentType() {
        return parentContentType;
    }

    public ComentStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setParentContentId(String parentContentId) {
        this.parentContentId = parentContentId;
    }

    public void setParentContentType(ContentType parentContentType) {
        this.parentContentType = parentContentType;
    }

    public void setStatus(ComentStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // endregion

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // A null author is left out of the map instead of being stored as null.
        if (this.author != null) {
            map.put("author", this.author.mapForComment());
        }
        map.put("id", this.commentId);
        map.put("parent_content_id", this.parentContentId);
        // Enums are stored as their lowercase strings, such as "layout" or "pending", so
        // fromString can turn them back.
        map.put("parent_content_type", this.parentContentType.toString());
        map.put("body", this.body);
        map.put("status", this.status.toString());
        // The local timestamp field is not sent; Firestore fills this field with the server's time
        // when the write is applied.
        map.put("timestamp", FieldValue.serverTimestamp());
        return map;
    }

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also accepts a null author, which readParcelable then returns as null.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.commentId);
        dest.writeString(this.parentContentId);
        dest.writeString(this.parentContentType.toString());
        dest.writeString(this.body);
        dest.writeString(this.status.toString());
        dest.writeLong(this.timestamp);
    }

    // endregion

    // region Enums

    public enum ComentStatus {
        PENDING("pending"),
        PUBLISHED("published"),
        REPORTED("reported"),
        ADMIN_DELETED("admin_deleted"),
        USER_DELETED("user_deleted");

        /**
         * Filled in a static block because enum constants are built before other static fields, so
         * the constructor cannot reach this map.
         */
        private static final Map<String, ComentStatus> typesByValue;

        static {
            typesByValue = new HashMap<>();
            for (ComentStatus type : ComentStatus.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final String value;

        ComentStatus(String value) {
            this.value = value;
        }

        /**
         * Returns null for any string not in the table, including null and differently cased text
         * such as "Pending".
         */
        public static ComentStatus fromString(String value) {
            return typesByValue.get(value);
        }

        /**
         * Returns the stored string instead of the constant name, so PUBLISHED becomes
         * "published".
         */
        @Override
        public String toString() {
            return value;
        }
    }


    public enum ContentType {
        LAYOUT("layout"),
        STRATEGY("strategy"),
        STRATEGY_REQUEST("strategy_request");

        /**
         * Built the same way as ComentStatus's table; fromString returns null for unknown text
         * such as "Layout".
         */
        private static final Map<String, ContentType> typesByValue;

        static {
            typesByValue = new HashMap<>();
            for (ContentType type : ContentType.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public static ContentType fromString(String value) {
            return typesByValue.get(value);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    // endregion
}
