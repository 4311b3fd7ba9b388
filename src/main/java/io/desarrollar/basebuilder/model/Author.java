package io.desarrollar.basebuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.desarrollar.basebuilder.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot of the user who posted a layout or a comment. It is stored inside the layout document
 * under "author" (toMap) and inside the comment document in a reduced form (mapForComment).
 */
public class Author implements Parcelable {

    /**
     * Android rebuilds an Author from a Parcel through this field; it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    private String uid = "";
    private String name = "";
    private String villageName = "";
    private String playerTag = "";

    public Author(String uid, String name, String villageName, String playerTag) {
        this.uid = uid;
        this.name = name;
        this.villageName = villageName;
        this.playerTag = playerTag;
    }

    /**
     * Read order must match writeToParcel: uid, name, village name, player tag.
     */
    protected Author(Parcel in) {
        // Reads in the order writeToParcel writes; reordering either side puts values into the
        // wrong fields.
        uid = in.readString();
        name = in.readString();
        villageName = in.readString();
        playerTag = in.readString();
    }

    /**
     * Builds an Author from a stored map (the "author" field of a layout or comment document).
     * Missing or non-string values become empty strings; a null map gives a null Author, as a
     * Layout may have none.
     */
    public static Author fromMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return new Author(getString(map, Constants.KEY_UID), getString(map, Constants.KEY_NAME),
                getString(map, Constants.KEY_VILLAGE_NAME), getString(map, Constants.KEY_PLAYER_TAG));
    }

    private static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A number or other non-string value gives "", never its text form.
        return value instanceof String ? (String) value : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getPlayerTag() {
        return playerTag;
    }

    public String getUid() {
        return uid;
    }

    public String getVillageName() {
        return villageName;
    }

    /**
     * The reduced map a comment stores: comments show only the village name and the player tag,
     * the uid tells who wrote it.
     */
    public Map<String, Object> mapForComment() {
        // The name is left out, so fromMap on a comment's author gives an empty name.
        Map<String, Object> map = new HashMap<>();
        map.put(Constants.KEY_UID, uid);
        map.put(Constants.KEY_VILLAGE_NAME, villageName);
        map.put(Constants.KEY_PLAYER_TAG, playerTag);
        return map;
    }

    /**
     * The full form stored under a layout's "author"; the keys must match the ones fromMap reads.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(Constants.KEY_UID, uid);
        map.put(Constants.KEY_NAME, name);
        map.put(Constants.KEY_VILLAGE_NAME, villageName);
        map.put(Constants.KEY_PLAYER_TAG, playerTag);
        return map;
    }

    /**
     * Field order here defines the parcel format read by Author(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must stay the same as in Author(Parcel).
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(villageName);
        dest.writeString(playerTag);
    }
}
