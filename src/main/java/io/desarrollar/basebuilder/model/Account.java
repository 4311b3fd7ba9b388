/*
 * Holds the signed-in user's identity, sign-in providers, per-layout reactions, tags and
 * notifications in one mutable object. Layout ids sit in four plain lists (liked, disliked,
 * uploaded, favourite) that callers fill, query and clear separately, and nothing here keeps them
 * exclusive of each other. Notifications live in two maps keyed by id, one for all and one for
 * unread, linked only when a notification is added. getCredentialMap turns the identity fields
 * into a Firestore field map, and both constructors seed the tag list through initTags.
 */
package io.desarrollar.basebuilder.model;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to hold all the information about the logged in user
 * The information comes from different SDKs for authentication, but the data should be saved and
 * accessed only by this class
 */
@SuppressWarnings("unused")
public class Account {

    private static final String TAG = "Account";
    private String name;
    private String email;
    private String photoUrl;
    private String locale;
    // Firebase User id for the user. Used for backend communication
    private String fbUID;
    private String idToken;
    private String fcmToken;

    private Profile profile;

    /**
     * Filled through addProviderId; getAccountProvider reads it to choose GOOGLE, FACEBOOK or
     * EMPTY.
     */
    private List<String> providerIds; // Sign-in provider ids
    private ArrayList<String> likedList;
    private ArrayList<String> dislikedList;
    private ArrayList<String> uploadedList;
    private ArrayList<String> favouriteList;
    private List<String> availableTags;
    /**
     * Kept only for callers; no method here uses it beyond its getter and setter.
     */
    private DocumentSnapshot lastNotificationSnapshot;
    /**
     * Every notification added, keyed by its id; a later notification with the same id replaces
     * the earlier one.
     */
    private Map<String, BBNotification> notificationMap;
    /**
     * Holds the notifications that were unread when added; callers remove entries themselves once
     * they are read.
     */
    private Map<String, BBNotification> unreadNotificationMap;

    /**
     * Creates empty collections and the 17 default tags, leaving the identity fields null until
     * set.
     */
    public Account() {
        this.providerIds = new ArrayList<>();
        this.profile = new Profile();
        this.likedList = new ArrayList<>();
        this.dislikedList = new ArrayList<>();
        this.uploadedList = new ArrayList<>();
        this.favouriteList = new ArrayList<>();
        this.availableTags = new ArrayList<>();
        this.notificationMap = new HashMap<>();
        this.unreadNotificationMap = new HashMap<>();
        initTags();
    }

    /**
     * Same empty collections and default tags as the no-argument constructor, with identity fields
     * from the arguments; locale and fcmToken stay null.
     */
    public Account(String name, String email, String
            photoUrl, String fbUID, String idToken) {
        this.providerIds = new ArrayList<>();
        this.profile = new Profile();
        this.likedList = new ArrayList<>();
        this.dislikedList = new ArrayList<>();
        this.uploadedList = new ArrayList<>();
        this.favouriteList = new ArrayList<>();
        this.availableTags = new ArrayList<>();
        this.notificationMap = new HashMap<>();
        this.unreadNotificationMap = new HashMap<>();
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.fbUID = fbUID;
        this.idToken = idToken;
        initTags();
    }

    /**
     * Appends without a duplicate check, so it relies on running once, on the freshly created
     * empty list.
     */
    private void initTags() {
        // Declare the magic tags for this application
        // You can removed or add new ones.
        this.availableTags.add("War");
        this.availableTags.add("Anti 3 stars");
        this.availableTags.add("Anti 2 star");
        this.availableTags.add("Trophy Push");
        this.availableTags.add("Hybrid");
        this.availableTags.add("CWL");
        this.availableTags.add("Legend League");
        this.availableTags.add("Anti-air");
        this.availableTags.add("Fun");
        this.availableTags.add("Anti-ground");
        this.availableTags.add("Anti Queen walk");
        this.availableTags.add("Anti Electro dragon");
        this.availableTags.add("Anti Pekka smash");
        this.availableTags.add("Anti Witch");
        this.availableTags.add("ESL");
        this.availableTags.add("Anti Dragon");
        this.availableTags.add("DE Protection");
    }

    /**
     * ArrayList allows duplicates, so adding the same id twice keeps two entries and one
     * removeLayoutIdFromDislikedList call drops only the first; the other add methods behave the
     * same way.
     */
    public void addLayoutIdToDislikedList(String layoutId) {
        this.dislikedList.add(layoutId);
    }

    public void addLayoutIdToFavouriteList(String layoutId) {
        this.favouriteList.add(layoutId);
    }

    public void addLayoutIdToLikedList(String layoutId) {
        this.likedList.add(layoutId);
    }

    public void addLayoutIdToUploadedList(String layoutId) {
        this.uploadedList.add(layoutId);
    }

    /**
     * put replaces any entry that has the same id in notificationMap.
     */
    public void addNotificationToMap(BBNotification bbNotification) {
        this.notificationMap.put(bbNotification.getId(), bbNotification);
        // An already-read notification is never taken out of the unread map here;
        // removeNotificationFromUnreadMap does that.
        if (!bbNotification.isRead()) {
            this.unreadNotificationMap.put(bbNotification.getId(), bbNotification);
        }
    }

    public void addProviderId(String providerId) {
        this.providerIds.add(providerId);
    }

    /**
     * Unlike the layout lists, tags are checked with contains first, so adding "War" again changes
     * nothing; the check is case-sensitive, so "war" would be added.
     */
    public void addToAvailableTagList(String tag) {
        if (!this.availableTags.contains(tag))
            this.availableTags.add(tag);
    }

    public void clearDisLikedIdList() {
        this.dislikedList.clear();
    }

    public void clearFavouriteIdList() {
        this.favouriteList.clear();
    }

    public void clearLikedIdList() {
        this.likedList.clear();
    }

    /**
     * Clears only the full map; the unread map has its own clear method and keeps its entries.
     */
    public void clearNotificationMap() {
        this.notificationMap.clear();
    }

    public void clearNotificationUnreadMap() {
        this.unreadNotificationMap.clear();
    }


    public void clearUploadedIdList() {
        this.uploadedList.clear();
    }

    /**
     * Any non-empty provider list without "google.com" counts as Facebook: ["google.com",
     * "password"] gives GOOGLE, ["password"] gives FACEBOOK and an empty list gives EMPTY.
     */
    public AccountProvider getAccountProvider() {
        Log.e(TAG, "getAccountProvider: " + providerIds.size());
        AccountProvider provider;
        if (this.providerIds.size() > 0) {
            if (this.providerIds.contains("google.com")) {
                provider = AccountProvider.GOOGLE;
            } else {
                provider = AccountProvider.FACEBOOK;
            }
        } else {
            provider = AccountProvider.EMPTY;
        }
        return provider;
    }

    /**
     * Returns the live list, so changes made through it change this account's tags too.
     */
    public List<String> getAvailableTags() {
        return this.availableTags;
    }


    /**
     * @return available tags as an array.
     */
    public String[] getAvailableTagsAsArray() {
        // Copies the tags in order into a new array of the same size, independent of the list
        // afterwards.
        String[] availableTagsArray = new String[this.availableTags.size()];
        for (int i = 0; i < this.availableTags.size(); i++) {
            availableTagsArray[i] = this.availableTags.get(i);
        }
        return availableTagsArray;
    }

    /**
     * Returns a list of tags that the filters can use
     *
     * @return list of tags
     */
    public String[] getAvailableTagsForFilter() {
        // One slot larger than the tag list so index 0 holds "Any" and every tag shifts up by one;
        // with the 17 default tags the result has 18 entries.
        String[] tagsArray = new String[this.availableTags.size() + 1];
        // Add the Any tag
        tagsArray[0] = "Any";
        for (int i = 0; i < this.availableTags.size(); i++) {
            tagsArray[i + 1] = this.availableTags.get(i);
        }
        return tagsArray;
    }

    /**
     * Builds the Firestore fields for the user document; unset fields such as locale go in as
     * null.
     */
    public Map<String, Object> getCredentialMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", this.name);
        map.put("email", this.email);
        map.put("photo_url", this.photoUrl);
        map.put("locale", this.locale);
        // arrayUnion adds the current token to the stored fcm_tokens array only if it is not
        // already there, so tokens already stored are kept.
        map.put("fcm_tokens", FieldValue.arrayUnion(this.fcmToken));
        return map;
    }


    public String getEmail() {
        return email;
    }

    public int getFavoriteCount() {
        return this.favouriteList.size();
    }

    public String getFbUID() {
        return fbUID;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public DocumentSnapshot getLastNotificationSnapshot() {
        return lastNotificationSnapshot;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no notification with this id has been added.
     */
    public BBNotification getNotificationById(String id) {
        return this.notificationMap.get(id);
    }

    public int getNotificationCount() {
        return this.notificationMap.size();
    }

    /**
     * Copies the map values into a new list so the sort below never touches the maps.
     */
    public List<BBNotification> getNotifications() {
        List<BBNotification> notificationList = new ArrayList<>();
        for (BBNotification bbNotification : this.notificationMap.values()) {
            notificationList.add(bbNotification);
        }
        // Orders newest first by timestamp, so 200 comes before 100; equal timestamps keep the
        // map's iteration order because the sort is stable.
        Collections.sort(notificationList, new Comparator<BBNotification>() {
            @Override
            public int compare(BBNotification obj1, BBNotification obj2) {
                if (obj1.getTimestamp() > obj2.getTimestamp()) {
                    return -1;
                } else if (obj1.getTimestamp() < obj2.getTimestamp()) {
                    return 1;
                }
                return 0;
            }
        });
        return notificationList;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Profile getProfile() {
        return profile;
    }

    public int getUnreadNotificationCount() {
        return this.unreadNotificationMap.size();
    }

    /**
     * Unlike getNotifications, this list is unsorted and follows the HashMap's iteration order.
     */
    public List<BBNotification> getUnreadNotifications() {
        List<BBNotification> notificationList = new ArrayList<>();
        for (BBNotification bbNotification : this.unreadNotificationMap.values()) {
            notificationList.add(bbNotification);
        }
        return notificationList;
    }

    public boolean isDisliked(String layoutId) {
        return this.dislikedList.contains(layoutId);
    }

    public boolean isFavourite(String layoutId) {
        return this.favouriteList.contains(layoutId);
    }

    public boolean isLiked(String layoutId) {
        return this.likedList.contains(layoutId);
    }

    public boolean isUploaded(String layoutId) {
        return this.uploadedList.contains(layoutId);
    }

    /**
     * List.remove(Object) removes only the first match and does nothing if the id is absent; the
     * other remove methods work the same way.
     */
    public void removeLayoutIdFromDislikedList(String layoutId) {
        this.dislikedList.remove(layoutId);
    }

    public void removeLayoutIdFromFavouriteList(String layoutId) {
        this.favouriteList.remove(layoutId);
    }

    public void removeLayoutIdFromLikedList(String layoutId) {
        this.likedList.remove(layoutId);
    }

    public void removeLayoutIdFromUploadsList(String layoutId) {
        this.uploadedList.remove(layoutId);
    }

    /**
     * Removes from the full map only; the unread map is updated separately with
     * removeNotificationFromUnreadMap, otherwise the two counts drift apart.
     */
    public void removeNotificationFromMap(String id) {
        this.notificationMap.remove(id);
    }

    public void removeNotificationFromUnreadMap(String id) {
        this.unreadNotificationMap.remove(id);
    }

    /**
     * Blanks the identity fields to empty strings and empties the provider and layout lists, but
     * leaves locale, profile, tags, the last notification snapshot and both notification maps as
     * they are.
     */
    public void reset() {
        this.name = "";
        this.email = "";
        this.photoUrl = "";
        this.fbUID = "";
        this.providerIds.clear();
        this.idToken = "";
        this.fcmToken = "";
        this.favouriteList.clear();
        this.likedList.clear();
        this.dislikedList.clear();
        this.uploadedList.clear();
    }

    /**
     * Stores the given list by reference, dropping the default tags; later changes through the
     * caller's list show up here as well.
     */
    public void setAvailableTags(List<String> availableTags) {
        this.availableTags = availableTags;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbUID(String fbUID) {
        this.fbUID = fbUID;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setLastNotificationSnapshot(DocumentSnapshot lastNotificationSnapshot) {
        this.lastNotificationSnapshot = lastNotificationSnapshot;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public int uploadsCount() {
        return this.uploadedList.size();
    }

    /**
     * Result of getAccountProvider; EMPTY means no provider id has been added.
     */
    public enum AccountProvider {
        GOOGLE, FACEBOOK, EMPTY
    }
}
