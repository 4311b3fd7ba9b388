/*
 * Holds one shared base layout with its author, images, level, tags, counters, moderation status
 * and a cache of loaded comments, and moves it in three forms: Firestore field maps through toMap,
 * Android parcels through writeToParcel and the Parcel constructor, and plain objects through the
 * other constructors and setters. Comments live in a map keyed by comment id, so adding one with
 * an id already present replaces it. The methods that add, remove, clear or sort that map are
 * synchronized on the layout. Status converts between enum constants and their lower-case stored
 * strings in both directions.
 */
package io.desarrollar.basebuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Layout implements Parcelable {

    /**
     * Android rebuilds a layout through this creator, which hands the parcel to the protected
     * constructor; newArray gives a sized array of nulls for typed-array reads.
     */
    public static final Creator<Layout> CREATOR = new Creator<Layout>() {
        @Override
        public Layout createFromParcel(Parcel in) {
            return new Layout(in);
        }

        @Override
        public Layout[] newArray(int size) {
            return new Layout[size];
        }
    };
    private Author author;
    private String id;
    private String title;
    private String hallType = "";
    private String deepLink = "";
    private String imgUrl = "";
    private String thumbImgUrl = "";

    /**
     * -1 marks a timestamp that was never given; only the eight-argument constructor and
     * setTimestamp change it.
     */
    private long timestamp = -1;
    private String category = "";

    private int level;

    private List<String> tags = new ArrayList<>();
    /**
     * Comments keyed by comment id; a repeated id overwrites the earlier comment instead of adding
     * a second entry.
     */
    private Map<String, Comment> commentsMap = new HashMap<>();
    private int favoriteCount = 0;
    private int ratingUpCount = 0;
    private int ratingDownCount = 0;
    private int downloadCount = 0;

    private Status status;

    private boolean isFavourite = false;

    /**
     * Kept beside the comments and cleared together with them in resetComments; otherwise only its
     * getter and setter touch it.
     */
    private DocumentSnapshot lastCommentSnapshot;
    /**
     * -1 until a constructor or setter supplies a time, so in LayoutManager's newest-first sorts
     * such a layout lands after any layout with a later time.
     */
    private long uploadTime = -1;

    /**
     * The tags list is stored as the same reference that was passed in, so later changes to that
     * list show up in this layout.
     */
    public Layout(Author author, String id, String title, String hallType, int level, String deepLink, String imgUrl, String thumbImgUrl,
                  int favoriteCount, int ratingUpCount, int ratingDownCount, int downloadCount, List<String> tags, Status status, long uploadTime) {
        this.imgUrl = imgUrl;
        this.author = author;
        this.id = id;
        this.title = title;
        this.hallType = hallType;
        this.level = level;
        this.deepLink = deepLink;
        this.thumbImgUrl = thumbImgUrl;
        this.favoriteCount = favoriteCount;
        this.ratingUpCount = ratingUpCount;
        this.ratingDownCount = ratingDownCount;
        this.downloadCount = downloadCount;
        this.tags = tags;
        this.status = status;
        this.uploadTime = uploadTime;
    }

    /**
     * Sets the same fields as the full constructor except the four counters and uploadTime, which
     * keep their defaults of 0 and -1.
     */
    public Layout(Author author, String id, String title, String hallType, int level, String deepLink, String imgUrl, String thumbImgUrl, List<String> tags, Status status) {
        this.imgUrl = imgUrl;
        this.author = author;
        this.id = id;
        this.title = title;
        this.hallType = hallType;
        this.level = level;
        this.hallType = hallType;
        this.deepLink = deepLink;
        this.thumbImgUrl = thumbImgUrl;
        this.tags = tags;
        this.status = status;
    }

    /**
     * Builds a layout from images, time and category; author and title stay null, tags stays an
     * empty list and status stays null.
     */
    public Layout(String id, String imgUrl, String thumbImgUrl, long timestamp, String category, int level, String hallType, boolean isFavourite) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.thumbImgUrl = thumbImgUrl;
        this.timestamp = timestamp;
        this.category = category;
        this.level = level;
        this.hallType = hallType;
        this.isFavourite = isFavourite;
    }

    public Layout(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Carries only id and level; every other field keeps its declared default, and status stays
     * null.
     */
    public Layout(String id, int level) {
        this.id = id;
        this.level = level;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and moving any read out of step
     * shifts every value after it. downloadCount, timestamp, category and isFavourite are not in
     * the parcel and come back as their declared defaults.
     */
    protected Layout(Parcel in) {
        author = in.readParcelable(Author.class.getClassLoader());
        id = in.readString();
        title = in.readString();
        hallType = in.readString();
        level = in.readInt();
        imgUrl = in.readString();
        thumbImgUrl = in.readString();
        deepLink = in.readString();
        favoriteCount = in.readInt();
        ratingUpCount = in.readInt();
        ratingDownCount = in.readInt();
        // Fills the list created at the field declaration rather than replacing it.
        in.readStringList(tags);
        // An unknown or null string gives a null status.
        status = Status.fromString(in.readString());
        uploadTime = in.readLong();
        // Comments arrive as a list and are keyed again by id, so duplicate ids in the parcel
        // collapse to one entry.
        List<Comment> tempComment = new ArrayList<>();
        in.readTypedList(tempComment, Comment.CREATOR);
        for (Comment comment : tempComment) {
            addCommentToMap(comment);
        }
    }

    /**
     * Replaces any comment already stored under the same id, and holds the same lock as the other
     * synchronized comment methods.
     */
    public synchronized void addCommentToMap(Comment comment) {
        commentsMap.put(comment.getCommentId(), comment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Author getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public Comment getCommentById(String id) {
        return commentsMap.get(id);
    }

    /**
     * Counts distinct comment ids, since the map keeps one entry per id.
     */
    public int getCommentCount() {
        return commentsMap.size();
    }

    /**
     * Copies the map values and sorts the copy newest first by comment timestamp; for example,
     * timestamps 5, 9, 7 come out as 9, 7, 5. Equal timestamps keep the HashMap's iteration order,
     * which is unspecified. Callers get a new list, so changing it does not affect the map.
     */
    public synchronized List<Comment> getComments() {
        List<Comment> comments = new ArrayList<>();
        for (Comment comment : commentsMap.values()) {
            comments.add(comment);
        }
        Collections.sort(comments, new Comparator<Comment>() {
            @Override
            public int compare(final Comment object1, final Comment object2) {
                if (object1.getTimestamp() > object2.getTimestamp())
                    return -1;
                else if (object1.getTimestamp() < object2.getTimestamp())
                    return 1;
                else
                    return 0;
            }
        });
        return comments;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getHallType() {
        return hallType;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public DocumentSnapshot getLastCommentSnapshot() {
        return lastCommentSnapshot;
    }

    public int getLevel() {
        return level;
    }

    public int getRatingDownCount() {
        return ratingDownCount;
    }

    public int getRatingUpCount() {
        return ratingUpCount;
    }

    public Status getStatus() {
        return status;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Joins the tags with a comma and a space, with none after the last: war and farm give "war,
     * farm", and an empty list gives an empty string.
     */
    public String getTagsAsString() {
        String tagName = "";
        for (int i = 0; i < tags.size(); i++) {
            tagName += tags.get(i);
            if (i != tags.size() - 1) {
                tagName += ", ";
            }
        }
        return tagName;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same newest-first order as getComments, cut to at most three comments: the loop adds index
     * 0, 1 and 2, then stops. Like getComments it locks the map while copying it.
     */
    public synchronized List<Comment> getTopComments() {
        List<Comment> comments = new ArrayList<>();
        List<Comment> temp = new ArrayList<>();
        for (Comment comment : commentsMap.values()) {
            temp.add(comment);
        }
        Collections.sort(temp, new Comparator<Comment>() {
            @Override
            public int compare(final Comment object1, final Comment object2) {
                if (object1.getTimestamp() > object2.getTimestamp())
                    return -1;
                else if (object1.getTimestamp() < object2.getTimestamp())
                    return 1;
                else
                    return 0;
            }
        });
        for (int i = 0; i < temp.size(); i++) {
            comments.add(temp.get(i));
            if (i == 2) break;
        }
        return comments;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    public synchronized void removeCommentFromMap(String id) {
        commentsMap.remove(id);
    }

    /**
     * Synchronized, as the add and remove methods are, so it holds the lock the other comment
     * methods take.
     */
    public synchronized void resetComments() {
        commentsMap.clear();
        lastCommentSnapshot = null;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public void setHallType(String hallType) {
        this.hallType = hallType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLastCommentSnapshot(DocumentSnapshot lastCommentSnapshot) {
        this.lastCommentSnapshot = lastCommentSnapshot;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRatingDownCount(int ratingDownCount) {
        this.ratingDownCount = ratingDownCount;
    }

    public void setRatingUpCount(int ratingUpCount) {
        this.ratingUpCount = ratingUpCount;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Builds the field map for a Firestore write, using snake_case keys that differ from the field
     * names, such as thumb_url and total_download_count.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        // When there is no author, the author key is left out entirely rather than stored as null.
        if (author != null) {
            result.put("author", author.toMap());
        }
        result.put("id", id);
        result.put("title", title);
        result.put("hall_type", hallType);
        result.put("level", level);
        result.put("image_url", imgUrl);
        result.put("thumb_url", thumbImgUrl);
        result.put("deep_link", deepLink);
        result.put("favorite_count", favoriteCount);
        result.put("rating_up_count", ratingUpCount);
        result.put("rating_down_count", ratingDownCount);
        result.put("total_download_count", downloadCount);
        result.put("tags", tags);
        // Expects status to be set, because its stored string is read from it directly.
        result.put("status", status.toString());

        // uploadTime is not sent; Firestore replaces this marker with the server's time when the
        // write is applied, so the stored time comes from the server, not the device.
        result.put("upload_time", FieldValue.serverTimestamp());
        return result;
    }

    /**
     * Write order must match the Parcel constructor's read order field for field; status goes as
     * its stored string, and the comments go as a list copied from the map values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(author, flags);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(hallType);
        dest.writeInt(level);
        dest.writeString(imgUrl);
        dest.writeString(thumbImgUrl);
        dest.writeString(deepLink);
        dest.writeInt(favoriteCount);
        dest.writeInt(ratingUpCount);
        dest.writeInt(ratingDownCount);
        dest.writeStringList(tags);
        // Needs a non-null status here, the same as toMap.
        dest.writeString(status.toString());
        dest.writeLong(uploadTime);
        dest.writeTypedList(new ArrayList(commentsMap.values()));
    }

    /**
     * Moderation states, each paired with the lower-case string used in storage and parcels;
     * toString returns that string, not the constant name, so PUBLISHED prints as published.
     */
    public enum Status {
        USER_SUBMITTED("user_submitted"),
        PUBLISHED("published"),
        REJECTED("rejected"),
        OBSOLETE("obsolete"),
        USER_DELETED("user_deleted"),
        ADMIN_DELETED("admin_deleted");

        /**
         * Reverse lookup from stored string to constant, filled once by the static block after all
         * constants exist.
         */
        private static final Map<String, Status> typesByValue = new HashMap<>();

        static {
            for (Status type : Status.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Returns null for any string that no constant uses, including null and text in other
         * cases such as PUBLISHED.
         */
        public static Status fromString(String value) {
            return typesByValue.get(value);
        }
        
        @Override
        public String toString() {
            return value;
        }
    }
}
