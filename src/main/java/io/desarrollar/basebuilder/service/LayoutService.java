/*
 * Bound and started service that holds the Account, LayoutManager and AppStatus objects every
 * screen reads, and keeps them in step with Firestore and Firebase Storage. onCreate restores any
 * signed-in user and starts the reads of their documents, the tag list and the service status.
 * Each public request issues Firestore or Storage calls, changes the shared objects only in the
 * success callback, and then calls the newest listener registered for the matching interface.
 * Paged lists resume from the last DocumentSnapshot of the previous page, kept in LayoutManager,
 * the Layout or the Account. Paired writes are joined with Tasks.whenAll, so local state changes
 * only when both writes succeed.
 */
package io.desarrollar.basebuilder.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.desarrollar.basebuilder.model.Account;
import io.desarrollar.basebuilder.model.AppStatus;
import io.desarrollar.basebuilder.model.Author;
import io.desarrollar.basebuilder.model.BBNotification;
import io.desarrollar.basebuilder.model.Comment;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.model.LayoutManager;
import io.desarrollar.basebuilder.model.Profile;
import io.desarrollar.basebuilder.model.Report;
import io.desarrollar.basebuilder.ui.activity.BaseActivity;
import io.desarrollar.basebuilder.util.Constants;
import io.desarrollar.basebuilder.util.NotificationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <class Name="LayoutService">
 *
 * <descr>
 * The backend of the app. Activities bind to it (BindServiceActivity) and get the one long-lived
 * Account, the LayoutManager cache and the AppStatus; it is also started by EventReceiver and
 * FirebaseNotificationService for the foreground notification and FCM token refreshes.
 * All data goes through Firestore: users/{uid}, user_profile/{uid}, user_data/{uid}, layouts,
 * comments, reports, tags/all_tags, server_status/service_status and
 * users/{uid}/user_notifications. Results are reported through the listener interfaces below;
 * Firestore task listeners run on the main thread, so every callback does too.
 * </descr>
 *
 * </class>
 */
public class LayoutService extends Service {

    private static final String TAG = LayoutService.class.getSimpleName();

    /**
     * Compared with intent.getAction() in onStartCommand, so a sender must use exactly this string
     * for the branch to run.
     */
    private static final String ACTION_STOP_FOREGROUND_SERVICE = "stop_foreground_service";
    /**
     * An intent with this action carries the new token under Constants.KEY_EXTRA_FCM_TOKEN.
     */
    private static final String ACTION_FCM_TOKEN_REFRESH = "fcm_token_refresh";
    // users/{uid} fields, as written by Account.getCredentialMap
    private static final String KEY_EMAIL = "email";
    /**
     * Read back into the Account by loadUserData when the users document has it.
     */
    private static final String KEY_PHOTO_URL = "photo_url";
    /**
     * Array field grown with arrayUnion, so each token is stored once and earlier tokens stay in
     * the array.
     */
    private static final String KEY_FCM_TOKENS = "fcm_tokens";

    /**
     * A local Binder: onBind hands out this one object and getService returns this service
     * instance itself, so only clients in the same process can use it.
     */
    private final IBinder mBinder = new LayoutServiceBinder();

    /**
     * Set once in onCreate; every method below assumes onCreate has run.
     */
    private FirebaseFirestore db;
    /**
     * The one Account for the service's life; signOut resets it in place instead of replacing it,
     * because screens keep the reference.
     */
    private Account account;
    /**
     * Cache of the layout lists and their paging cursors, filled by the request methods and kept
     * in step by the favourite, rating, upload and delete methods.
     */
    private LayoutManager layoutManager;
    /**
     * Mutated in place by loadAppStatus, so a screen that fetched it early still sees the loaded
     * values.
     */
    private AppStatus appStatus;

    /**
     * One list per listener interface: set appends, remove drops the oldest entry and callbacks go
     * to the newest. A screen opened from another registers before the old one's onStop removes,
     * so the newer screen keeps its listener whichever order the two calls come in.
     */
    private final Map<Class<?>, List<Object>> listeners = new HashMap<>();

    // region Service lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate : called");

        // The foreground channel must exist before startForeground is called.
        NotificationUtils.initializeChannels(this);

        db = FirebaseFirestore.getInstance();
        // The Account must exist before the token and the signed-in user are written into it
        // below.
        account = new Account();
        layoutManager = new LayoutManager(this);
        appStatus = new AppStatus();

        // The token saved by FirebaseNotificationService survives cold starts.
        account.setFcmToken(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Constants.KEY_PREFS_FCM_TOKEN, null));

        // Restore the signed-in user, if any, and load their documents.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is loaded here; the user documents are read later, once
        // LoginActivity calls updateUserCredentialInFirestore.
        if (user != null) {
            account.setFbUID(user.getUid());
            account.setName(user.getDisplayName());
            account.setEmail(user.getEmail());
            // Accounts without a photo give a null Uri, and calling toString on it would throw.
            if (user.getPhotoUrl() != null) {
                account.setPhotoUrl(user.getPhotoUrl().toString());
            }
            addProviderIds(user);
            // false: a cold start only reads the documents; missing profile or user data documents
            // are created only on the login path.
            loadUserData(false);
        }

        // Both reads run whether or not a user is signed in; they have only success listeners, so
        // a failure leaves the tag list and the status untouched.
        loadAvailableTags();
        loadAppStatus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY service restarted by the system receives a null intent; there is no
        // action to handle, so it just asks to stay sticky.
        if (intent == null) {
            return START_STICKY;
        }
        final String action = intent.getAction();
        Log.d(TAG, "onStartCommand : action : " + action);

        // A service started with startForegroundService must call startForeground within 5 s,
        // even when the action is the stop action.
        if (intent.getBooleanExtra(EventReceiver.EXTRA_NEEDS_FOREGROUND_SERVICE, false)) {
            // The notification is built from the current Account, so it reflects whatever the
            // Account holds at this moment.
            startForeground(NotificationUtils.FOREGROUND_NOTIFICATION_ID,
                    NotificationUtils.createForegroundNotification(this, account));
        }

        // Leaves the foreground state and removes its notification; this branch does not stop the
        // service, which goes on serving bound screens.
        if (ACTION_STOP_FOREGROUND_SERVICE.equals(action)) {
            stopForeground(true);
            NotificationUtils.dismissForcedForegroundNotification(this);
        } else if (ACTION_FCM_TOKEN_REFRESH.equals(action)) {
            final String token = intent.getStringExtra(Constants.KEY_EXTRA_FCM_TOKEN);
            // The token is kept in the Account even when nobody is signed in, so the Account holds
            // it whether or not the Firestore write below runs.
            account.setFcmToken(token);
            if (isSignedIn()) {
                Map<String, Object> map = new HashMap<>();
                map.put(KEY_FCM_TOKENS, FieldValue.arrayUnion(token));
                // Merge keeps the rest of users/{uid}; the write has no listeners, so a failure
                // goes unnoticed.
                db.collection(Constants.KEY_USERS).document(account.getFbUID()).set(map, SetOptions.merge());
            }
        }
        // Every path returns START_STICKY, asking the system to recreate the service if it is
        // killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all screens share one service instance.
        return mBinder;
    }

    /**
     * Called from the app close dialog: leaves the foreground state and stops the service.
     */
    public void stopServiceNow() {
        // Leaving the foreground state first removes the notification; stopSelf then lets the
        // service stop once no screen is bound.
        stopForeground(true);
        stopSelf();
    }

    // endregion

    // region Getters

    public Account getAccount() {
        // The same instance every time; screens may cache it, which is why signOut resets it in
        // place.
        return account;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    // endregion

    // region Account, profile and user data

    /**
     * Writes the signed-in user's credentials to users/{uid}, creates the profile and user data
     * documents when they don't exist yet and loads them. Called by LoginActivity after it wrote
     * name, email, photo and uid into the Account.
     */
    public void updateUserCredentialInFirestore() {
        // Without a uid there is no users/{uid} document to write, so nothing is written or
        // loaded.
        if (!isSignedIn()) {
            return;
        }
        // Auth may have signed out since LoginActivity filled the Account, so the user may be null
        // here.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            addProviderIds(user);
        }
        // Merge keeps fields not in the credential map; the write is not awaited, and loadUserData
        // starts at once.
        db.collection(Constants.KEY_USERS).document(account.getFbUID())
                .set(account.getCredentialMap(), SetOptions.merge());
        // true: the missing profile and user data documents of a new user are created during this
        // load.
        loadUserData(true);
    }

    public void updateUserProfileData(String villageName, String playerTag) {
        // Only the two fields in this map are sent, and writeUserProfile merges them, so the join
        // date and the show flag keep their stored values.
        Map<String, Object> map = new HashMap<>();
        map.put(Constants.KEY_VILLAGE_NAME, villageName);
        map.put(Constants.KEY_PLAYER_TAG, playerTag);
        // The profile is changed at once, so an upload that follows uses the new village name.
        account.getProfile().setVillageName(villageName);
        account.getProfile().setPlayerTag(playerTag);
        // OnUserUpdate hears about it only after Firestore accepts the write.
        writeUserProfile(map);
    }

    /**
     * Same flow as updateUserProfileData, for the village name alone.
     */
    public void updateUserProfileVillageName(String villageName) {
        Map<String, Object> map = new HashMap<>();
        map.put(Constants.KEY_VILLAGE_NAME, villageName);
        account.getProfile().setVillageName(villageName);
        writeUserProfile(map);
    }

    /**
     * Same flow as updateUserProfileData, for the player tag alone.
     */
    public void updateUserProfilePlayerTag(String playerTag) {
        Map<String, Object> map = new HashMap<>();
        map.put(Constants.KEY_PLAYER_TAG, playerTag);
        account.getProfile().setPlayerTag(playerTag);
        writeUserProfile(map);
    }

    private void writeUserProfile(Map<String, Object> map) {
        // Writes to user_profile/{uid} of the current Account, merged; success is reported through
        // onUserProfileUpdate, failure is only logged.
        db.collection(Constants.KEY_USER_PROFILE).document(account.getFbUID())
                .set(map, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        notifyUserProfileUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "writeUserProfile : failed", e);
                    }
                });
    }

    /**
     * Signs out of Firebase Auth and resets the Account in place (screens hold this object), with
     * the user's favourites, uploads and notifications.
     */
    public void signOut() {
        // Auth sign-out comes first, so FirebaseAuth reports no current user by the time listeners
        // run.
        FirebaseAuth.getInstance().signOut();
        account.reset();
        // A fresh Profile replaces the old one, so getCurrentAuthor cannot pick up the previous
        // user's village name or tag.
        account.setProfile(new Profile());
        account.clearNotificationMap();
        account.clearNotificationUnreadMap();
        // Clearing the cursor makes the next requestForNotifications start again at the first
        // page.
        account.setLastNotificationSnapshot(null);
        // Favourites are removed one by one by id; the filtered town hall and builder hall lists
        // and the notified map are left as they are.
        for (Layout layout : layoutManager.getFavouriteLayouts()) {
            layoutManager.removeLayoutFromFavouriteMap(layout.getId());
        }
        layoutManager.clearUploadedLayoutMap();
        // OnAccountUpdate fires at once; no Firestore call is awaited here.
        notifyAccountUpdate();
    }

    /**
     * Adds the provider id of each entry in the user's provider data to the Account.
     */
    private void addProviderIds(FirebaseUser user) {
        for (UserInfo userInfo : user.getProviderData()) {
            account.addProviderId(userInfo.getProviderId());
        }
    }

    /**
     * Loads users/{uid}, user_profile/{uid} and user_data/{uid} into the Account, and the
     * favourite and uploaded layouts into LayoutManager; then tells OnAccountUpdate and
     * OnUserUpdate.
     *
     * @param create whether to create the profile and user data documents when they are missing
     */
    private void loadUserData(final boolean create) {
        // Captured before the reads so both callbacks can tell whether the Account still belongs
        // to this user.
        final String uid = account.getFbUID();
        final DocumentReference profileRef = db.collection(Constants.KEY_USER_PROFILE).document(uid);
        final DocumentReference dataRef = db.collection(Constants.KEY_USER_DATA).document(uid);
        // The three reads run at the same time rather than one after another.
        final Task<DocumentSnapshot> userTask = db.collection(Constants.KEY_USERS).document(uid).get();
        final Task<DocumentSnapshot> profileTask = profileRef.get();
        final Task<DocumentSnapshot> dataTask = dataRef.get();

        // whenAllComplete finishes even when some reads fail, unlike whenAll, so each task is
        // checked on its own through snapshotOf.
        Tasks.whenAllComplete(userTask, profileTask, dataTask).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override
            public void onComplete(@NonNull Task<List<Task<?>>> task) {
                // The user may have signed out while the documents were read.
                if (!uid.equals(account.getFbUID())) {
                    return;
                }
                DocumentSnapshot user = snapshotOf(userTask);
                if (user != null) {
                    // Only fields present in the document overwrite the Account, so values taken
                    // from FirebaseUser stay when the document lacks them.
                    if (user.getString(Constants.KEY_NAME) != null)
                        account.setName(user.getString(Constants.KEY_NAME));
                    if (user.getString(KEY_EMAIL) != null)
                        account.setEmail(user.getString(KEY_EMAIL));
                    if (user.getString(KEY_PHOTO_URL) != null)
                        account.setPhotoUrl(user.getString(KEY_PHOTO_URL));
                    if (user.getString(Constants.KEY_LOCALE) != null)
                        account.setLocale(user.getString(Constants.KEY_LOCALE));
                }

                DocumentSnapshot profile = snapshotOf(profileTask);
                if (profile != null) {
                    // Missing strings become empty, a missing join date becomes 0 and the show
                    // flag is true only when stored as true.
                    account.setProfile(new Profile(getString(profile, Constants.KEY_VILLAGE_NAME),
                            getString(profile, Constants.KEY_PLAYER_TAG),
                            getMillis(profile, Constants.KEY_JOIN_DATE, 0),
                            Boolean.TRUE.equals(profile.getBoolean(Constants.KEY_SHOW_VILLAGE_NAME))));
                } else if (create && profileTask.isSuccessful()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(Constants.KEY_VILLAGE_NAME, "");
                    map.put(Constants.KEY_PLAYER_TAG, "");
                    map.put(Constants.KEY_JOIN_DATE, FieldValue.serverTimestamp());
                    map.put(Constants.KEY_SHOW_VILLAGE_NAME, false);
                    // Not awaited; if this write fails the next load with create set tries again.
                    profileRef.set(map);
                    account.setProfile(new Profile("", "", System.currentTimeMillis(), false));
                }

                // Kept apart so each fetched layout goes into the right LayoutManager map.
                final List<Task<DocumentSnapshot>> favouriteTasks = new ArrayList<>();
                final List<Task<DocumentSnapshot>> uploadTasks = new ArrayList<>();
                DocumentSnapshot data = snapshotOf(dataTask);
                if (data != null) {
                    // The lists are cleared before refilling, so a repeated load doesn't add the
                    // same ids twice; with no document they keep their old contents.
                    account.clearFavouriteIdList();
                    account.clearUploadedIdList();
                    account.clearLikedIdList();
                    account.clearDisLikedIdList();
                    for (String id : getStringList(data, Constants.KEY_FAVORITE_LAYOUTS)) {
                        account.addLayoutIdToFavouriteList(id);
                        // One read per favourite id: ten favourites start ten document reads.
                        favouriteTasks.add(db.collection(Constants.KEY_LAYOUTS).document(id).get());
                    }
                    for (String id : getStringList(data, Constants.KEY_UPLOADED_LAYOUTS)) {
                        account.addLayoutIdToUploadedList(id);
                        uploadTasks.add(db.collection(Constants.KEY_LAYOUTS).document(id).get());
                    }
                    for (String id : getStringList(data, Constants.KEY_LIKED_LAYOUTS)) {
                        // Liked and disliked ids only fill the Account lists, which
                        // performRatingTransaction reads; their layouts are not fetched.
                        account.addLayoutIdToLikedList(id);
                    }
                    for (String id : getStringList(data, Constants.KEY_DISLIKED_LAYOUTS)) {
                        account.addLayoutIdToDislikedList(id);
                    }
                } else if (create && dataTask.isSuccessful()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(Constants.KEY_FAVORITE_LAYOUTS, new ArrayList<String>());
                    map.put(Constants.KEY_UPLOADED_LAYOUTS, new ArrayList<String>());
                    map.put(Constants.KEY_LIKED_LAYOUTS, new ArrayList<String>());
                    map.put(Constants.KEY_DISLIKED_LAYOUTS, new ArrayList<String>());
                    dataRef.set(map);
                }

                // With no layout ids the list is empty and whenAllComplete completes at once, so
                // the notifications below still run.
                List<Task<DocumentSnapshot>> layoutTasks = new ArrayList<>(favouriteTasks);
                layoutTasks.addAll(uploadTasks);
                Tasks.whenAllComplete(layoutTasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Task<?>>> task) {
                        // Checked again because this second callback comes later, after more time
                        // for the user to change.
                        if (!uid.equals(account.getFbUID())) {
                            return;
                        }
                        for (Task<DocumentSnapshot> layoutTask : favouriteTasks) {
                            DocumentSnapshot snapshot = snapshotOf(layoutTask);
                            // A favourite whose layout document is gone is skipped; its id stays
                            // in the Account list.
                            if (snapshot != null) {
                                layoutManager.addLayoutToFavouriteMap(parseLayout(snapshot));
                            }
                        }
                        for (Task<DocumentSnapshot> layoutTask : uploadTasks) {
                            DocumentSnapshot snapshot = snapshotOf(layoutTask);
                            if (snapshot != null) {
                                layoutManager.addLayoutToUploadMap(parseLayout(snapshot));
                            }
                        }
                        // These run even when every read failed, so listeners are told on each
                        // load, whatever the outcome.
                        notifyAccountUpdate();
                        notifyUserDataUpdate();
                        notifyUserProfileUpdate();
                    }
                });
            }
        });
    }

    private void loadAvailableTags() {
        // The tag list is the string array under KEY_TAGS in tags/all_tags; a missing document or
        // field adds no tags.
        db.collection(Constants.KEY_TAGS).document(Constants.KEY_ALL_TAGS).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        for (String tag : getStringList(snapshot, Constants.KEY_TAGS)) {
                            account.addToAvailableTagList(tag);
                        }
                    }
                });
    }

    /**
     * Reads server_status/service_status into the AppStatus object the screens already hold. A
     * missing document or flag leaves the app live.
     */
    private void loadAppStatus() {
        db.collection(Constants.KEY_SERVER_STATUS).document(Constants.KEY_SERVICE_STATUS).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        if (!snapshot.exists()) {
                            return;
                        }
                        // A missing is_live field counts as live: null gives true, and only a
                        // stored false marks the service down.
                        Boolean isLive = snapshot.getBoolean(Constants.KEY_IS_LIVE);
                        appStatus.setLive(isLive == null || isLive);
                        // With no return time stored, 0 is used.
                        appStatus.setReturnTimestamp(getMillis(snapshot, Constants.KEY_SERVICE_RETURNS_AT, 0));
                    }
                });
    }

    // endregion

    // region Layout lists

    public void requestForFilteredTownHallLayouts(int level, String tag, String sort, boolean reset) {
        // "th" is the hall_type value a town hall layout is stored with.
        requestForFilteredLayouts("th", level, tag, sort, reset);
    }

    public void requestForFilteredBuilderHallLayouts(int level, String tag, String sort, boolean reset) {
        // "bh" is the hall_type value a builder hall layout is stored with.
        requestForFilteredLayouts("bh", level, tag, sort, reset);
    }

    /**
     * Loads one page of published layouts of a hall type, optionally of one level and with one
     * tag, ordered by the sort field (newest, most favourites, most likes) descending. reset
     * clears the list and starts at the first page; otherwise the page after the last one loaded.
     */
    private void requestForFilteredLayouts(final String hallType, int level, String tag, String sort, boolean reset) {
        // Any hall type other than "th" goes to the builder hall maps and listener.
        final boolean townHall = "th".equals(hallType);
        // Reset must run before the cursor is read below, so a reset request starts from the first
        // page.
        if (reset) {
            if (townHall) {
                layoutManager.resetFilteredTownHallLayouts();
            } else {
                layoutManager.resetFilteredBuilderHallLayouts();
            }
        }
        DocumentSnapshot lastSnapshot = townHall ? layoutManager.getLastFilteredTownHallSnapshot()
                : layoutManager.getLastFilteredBuilderHallSnapshot();

        // Only published layouts of the hall type are listed; submitted or user-deleted ones never
        // match.
        Query query = db.collection(Constants.KEY_LAYOUTS)
                .whereEqualTo(Constants.KEY_HALL_TYPE, hallType)
                .whereEqualTo(Constants.KEY_STATUS, Layout.Status.PUBLISHED.toString());
        // A level of 0 or less means every level.
        if (level > 0) {
            query = query.whereEqualTo(Constants.KEY_LEVEL, (long) level);
        }
        // Empty or null tag means no tag filter.
        if (!TextUtils.isEmpty(tag)) {
            query = query.whereArrayContains(Constants.KEY_TAGS, tag);
        }
        // Each mix of equality filters and sort field needs a matching composite index in
        // Firestore. The page size is the remote config value for KEY_MAXIMUM_LAYOUT_LOADS.
        query = query.orderBy(TextUtils.isEmpty(sort) ? Constants.KEY_UPLOAD_TIME : sort, Query.Direction.DESCENDING)
                .limit(getRemoteLong(Constants.KEY_MAXIMUM_LAYOUT_LOADS));
        // The cursor makes Firestore return the documents after the last one of the previous page.
        if (lastSnapshot != null) {
            query = query.startAfter(lastSnapshot);
        }

        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        List<DocumentSnapshot> documents = snapshots.getDocuments();
                        // Each document is parsed with defaults for missing fields and added to
                        // the town hall or builder hall map.
                        for (DocumentSnapshot document : documents) {
                            if (townHall) {
                                layoutManager.addLayoutToFilteredTownHallMap(parseLayout(document));
                            } else {
                                layoutManager.addLayoutToFilteredBuilderHallMap(parseLayout(document));
                            }
                        }
                        // An empty page leaves the cursor where it was, and success is still
                        // reported.
                        if (!documents.isEmpty()) {
                            DocumentSnapshot last = documents.get(documents.size() - 1);
                            if (townHall) {
                                layoutManager.setLastFilteredTownHallSnapshot(last);
                            } else {
                                layoutManager.setLastFilteredBuilderHallSnapshot(last);
                            }
                        }
                        notifyFilteredRequest(townHall, true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "requestForFilteredLayouts : failed : " + hallType, e);
                        // The cursor and list are unchanged on failure, so the same page can be
                        // asked for again.
                        notifyFilteredRequest(townHall, false);
                    }
                });
    }

    /**
     * Reads one layout into the LayoutManager map that LayoutDetailsActivity looks in for the
     * given source screen. Screens without a map report failure at once, so the details screen
     * can't ask again and again.
     */
    public void requestForLayout(final String layoutId, final BaseActivity.Screen screen) {
        // Only these screens have a LayoutManager map that LayoutDetailsActivity looks in.
        switch (screen) {
            case TownHallScreen:
            case BuilderHallScreen:
            case FavouriteScreen:
            case UploadScreen:
            case NotificationCenter:
                break;
            default:
                notifyLayoutRequest(false);
                return;
        }
        db.collection(Constants.KEY_LAYOUTS).document(layoutId).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        // A deleted or unknown id reports failure, just like a failed read.
                        if (!snapshot.exists()) {
                            notifyLayoutRequest(false);
                            return;
                        }
                        Layout layout = parseLayout(snapshot);
                        switch (screen) {
                            case TownHallScreen:
                                layoutManager.addLayoutToFilteredTownHallMap(layout);
                                break;
                            case BuilderHallScreen:
                                layoutManager.addLayoutToFilteredBuilderHallMap(layout);
                                break;
                            case FavouriteScreen:
                                layoutManager.addLayoutToFavouriteMap(layout);
                                break;
                            case UploadScreen:
                                layoutManager.addLayoutToUploadMap(layout);
                                break;
                            // Only NotificationCenter can reach this branch, since the switch
                            // above returned for every other screen outside the listed ones.
                            default:
                                layoutManager.addLayoutToNotifiedMap(layout);
                                break;
                        }
                        notifyLayoutRequest(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "requestForLayout : failed : " + layoutId, e);
                        notifyLayoutRequest(false);
                    }
                });
    }

    // endregion

    // region Like, dislike, favourite, delete, report

    public void performLikeTransaction(Layout layout) {
        // Same toggle as performDislikeTransaction with the like side chosen.
        performRatingTransaction(layout, true);
    }

    public void performDislikeTransaction(Layout layout) {
        performRatingTransaction(layout, false);
    }

    /**
     * Toggles the user's like (or dislike) of a layout: the id in user_data's liked_layouts
     * (disliked_layouts) and the layout's rating_up_count (rating_down_count). A new like removes
     * an existing dislike and the other way round.
     */
    private void performRatingTransaction(final Layout layout, final boolean like) {
        final String id = layout.getId();
        // Whether the user already rated comes from the Account's lists, which loadUserData fills;
        // the server is not asked.
        final boolean removing = like ? account.isLiked(id) : account.isDisliked(id);
        // Only a new rating clears the opposite one; removing a like never touches the dislike
        // side.
        final boolean removeOpposite = !removing && (like ? account.isDisliked(id) : account.isLiked(id));
        final String listKey = like ? Constants.KEY_LIKED_LAYOUTS : Constants.KEY_DISLIKED_LAYOUTS;
        final String oppositeListKey = like ? Constants.KEY_DISLIKED_LAYOUTS : Constants.KEY_LIKED_LAYOUTS;
        final String countKey = like ? Constants.KEY_RATING_UP_COUNT : Constants.KEY_RATING_DOWN_COUNT;
        final String oppositeCountKey = like ? Constants.KEY_RATING_DOWN_COUNT : Constants.KEY_RATING_UP_COUNT;
        // +1 when the rating is added, -1 when it is taken back.
        final int delta = removing ? -1 : 1;

        Map<String, Object> userData = new HashMap<>();
        Map<String, Object> counts = new HashMap<>();
        userData.put(listKey, removing ? FieldValue.arrayRemove(id) : FieldValue.arrayUnion(id));
        // FieldValue.increment is applied on the server, so ratings from many users add up without
        // reading the count first.
        counts.put(countKey, FieldValue.increment(delta));
        // Example: a user who disliked layout X taps like. removing is false and removeOpposite is
        // true, so X is added to liked_layouts and removed from disliked_layouts, rating_up_count
        // gets +1 and rating_down_count gets -1.
        if (removeOpposite) {
            userData.put(oppositeListKey, FieldValue.arrayRemove(id));
            counts.put(oppositeCountKey, FieldValue.increment(-1));
        }

        // The two writes are independent and joined by Tasks.whenAll; this Runnable changes the
        // local objects only when both succeed.
        runTransaction(userData, id, counts, new Runnable() {
            @Override
            public void run() {
                // Deltas for the local copies, matching what was sent. Tapping like on an already
                // liked layout gives upDelta -1 and downDelta 0; the earlier dislike example gives
                // upDelta +1 and downDelta -1.
                int upDelta = like ? delta : (removeOpposite ? -1 : 0);
                int downDelta = like ? (removeOpposite ? -1 : 0) : delta;
                if (like) {
                    if (removing) account.removeLayoutIdFromLikedList(id);
                    else account.addLayoutIdToLikedList(id);
                    if (removeOpposite) account.removeLayoutIdFromDislikedList(id);
                } else {
                    if (removing) account.removeLayoutIdFromDislikedList(id);
                    else account.addLayoutIdToDislikedList(id);
                    if (removeOpposite) account.removeLayoutIdFromLikedList(id);
                }
                // The set keeps an object held by several maps from being adjusted twice.
                for (Layout copy : getCachedCopies(layout)) {
                    copy.setRatingUpCount(copy.getRatingUpCount() + upDelta);
                    copy.setRatingDownCount(copy.getRatingDownCount() + downDelta);
                }
            }
        });
    }

    /**
     * Toggles a favourite: user_data's favorite_layouts, the layout's favorite_count, the Account's
     * list and LayoutManager's favourite map. The caller checks the favourite limit.
     */
    public void performFavouriteTransaction(final Layout layout) {
        final String id = layout.getId();
        // The toggle direction comes from the Account's favourite list, not from the server.
        final boolean removing = account.isFavourite(id);
        final int delta = removing ? -1 : 1;

        Map<String, Object> userData = new HashMap<>();
        Map<String, Object> counts = new HashMap<>();
        // arrayUnion adds the id once even if it is already stored, and arrayRemove removes every
        // occurrence.
        userData.put(Constants.KEY_FAVORITE_LAYOUTS, removing ? FieldValue.arrayRemove(id) : FieldValue.arrayUnion(id));
        // Example: a layout with favorite_count 4 becomes 5 when added and 3 when removed.
        counts.put(Constants.KEY_FAVORITE_COUNT, FieldValue.increment(delta));

        runTransaction(userData, id, counts, new Runnable() {
            @Override
            public void run() {
                // The copies are collected before the favourite map changes.
                Set<Layout> copies = getCachedCopies(layout);
                // When removing, the favourite map copy was already collected above, so it is
                // still adjusted before being dropped; when adding, the passed layout itself goes
                // into the favourite map.
                if (removing) {
                    account.removeLayoutIdFromFavouriteList(id);
                    layoutManager.removeLayoutFromFavouriteMap(id);
                } else {
                    account.addLayoutIdToFavouriteList(id);
                    layoutManager.addLayoutToFavouriteMap(layout);
                }
                for (Layout copy : copies) {
                    copy.setFavoriteCount(copy.getFavoriteCount() + delta);
                }
            }
        });
    }

    /**
     * Writes the user's list changes (user_data/{uid}, merged) and the layout's count changes
     * (layouts/{id}); when both succeed runs onSuccess to update the local objects and tells
     * OnTransactionListener and OnUserUpdate.
     */
    private void runTransaction(Map<String, Object> userData, String layoutId, Map<String, Object> counts,
                                final Runnable onSuccess) {
        // user_data/{uid} is merged, so other lists stay; update on layouts/{id} fails when that
        // document doesn't exist, and then no local object is changed.
        Tasks.whenAll(
                db.collection(Constants.KEY_USER_DATA).document(account.getFbUID()).set(userData, SetOptions.merge()),
                db.collection(Constants.KEY_LAYOUTS).document(layoutId).update(counts))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local objects are updated before listeners are called, so each
                        // listener sees the new counts and lists.
                        onSuccess.run();
                        notifyTransaction(true);
                        notifyUserDataUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "runTransaction : failed", e);
                        notifyTransaction(false);
                    }
                });
    }

    /**
     * Marks an own layout as deleted by its user and takes it out of the user's uploads.
     */
    public void deleteUploadedLayout(final String layoutId) {
        // The layout document and its image stay; only its status changes and its id leaves
        // uploaded_layouts.
        Map<String, Object> userData = new HashMap<>();
        userData.put(Constants.KEY_UPLOADED_LAYOUTS, FieldValue.arrayRemove(layoutId));
        // Published-only queries skip the layout once its status is USER_DELETED.
        Tasks.whenAll(
                db.collection(Constants.KEY_LAYOUTS).document(layoutId)
                        .update(Constants.KEY_STATUS, Layout.Status.USER_DELETED.toString()),
                db.collection(Constants.KEY_USER_DATA).document(account.getFbUID()).set(userData, SetOptions.merge()))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Only the Account list and the upload map lose the layout; a copy in
                        // another LayoutManager map stays until that list is reloaded.
                        account.removeLayoutIdFromUploadsList(layoutId);
                        layoutManager.removeLayoutFromUploadMap(layoutId);
                        notifyTransaction(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "deleteUploadedLayout : failed : " + layoutId, e);
                        notifyTransaction(false);
                    }
                });
    }

    /**
     * Fire and forget: the details screen confirms the report at once.
     */
    public void sendReportToLayout(Report report) {
        db.collection(Constants.KEY_REPORTS).add(report.toMap())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "sendReportToLayout : failed", e);
                    }
                });
    }

    // endregion

    // region Comments

    /**
     * Loads a page of a layout's published comments, newest first, into the layout's comment
     * map. Page 1 starts over; later pages follow the layout's last comment snapshot.
     */
    public void requestForLayoutComments(final Layout layout, int page) {
        // Page 0 or less counts as the first page and also clears the comments.
        if (page <= 1) {
            layout.resetComments();
        }
        // Only published comments whose parent id is this layout, newest first; the page size is
        // the remote config value for KEY_MAXIMUM_COMMENT_LOADS.
        Query query = db.collection(Constants.KEY_COMMENTS)
                .whereEqualTo(Constants.KEY_PARENT_CONTENT_ID, layout.getId())
                .whereEqualTo(Constants.KEY_STATUS, Comment.ComentStatus.PUBLISHED.toString())
                .orderBy(Constants.KEY_TIMESTAMP, Query.Direction.DESCENDING)
                .limit(getRemoteLong(Constants.KEY_MAXIMUM_COMMENT_LOADS));
        // A later page with no cursor yet reads from the start again.
        if (page > 1 && layout.getLastCommentSnapshot() != null) {
            query = query.startAfter(layout.getLastCommentSnapshot());
        }
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        List<DocumentSnapshot> documents = snapshots.getDocuments();
                        for (DocumentSnapshot document : documents) {
                            layout.addCommentToMap(parseComment(document));
                        }
                        if (!documents.isEmpty()) {
                            // Stored on the Layout, so each layout pages its comments on its own.
                            layout.setLastCommentSnapshot(documents.get(documents.size() - 1));
                        }
                        notifyCommentRequest(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "requestForLayoutComments : failed", e);
                        notifyCommentRequest(false);
                    }
                });
    }

    /**
     * Writes a published comment by the signed-in user to comments/{id} and adds it to the
     * layout's comment map.
     */
    public void postComment(final Layout layout, String body) {
        // document() makes the id on the device without a network call, so the Comment can carry
        // it before the write.
        DocumentReference reference = db.collection(Constants.KEY_COMMENTS).document();
        // The author is built from the Account at this moment; updateUserProfile* change the local
        // profile first so a comment posted right after uses the new village name.
        final Comment comment = new Comment(getCurrentAuthor(), reference.getId(), layout.getId(),
                Comment.ContentType.LAYOUT, body, Comment.ComentStatus.PUBLISHED, System.currentTimeMillis());
        reference.set(comment.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The comment appears in the layout's map only after Firestore accepts it.
                        layout.addCommentToMap(comment);
                        notifyCommentPost(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "postComment : failed", e);
                        notifyCommentPost(false);
                    }
                });
    }

    // endregion

    // region Upload

    /**
     * Uploads the layout image to Storage (layouts/{id}.{ext}), reporting progress, then writes
     * layouts/{id} with status user_submitted and adds it to the user's uploads.
     *
     * @param file     the cropped image, null when none was picked
     * @param fileExt  the image's extension without the dot
     * @param hallType "th" or "bh"
     * @param link     the layout's deep link
     * @param tags     copied, because the caller clears its list afterwards
     */
    public void uploadLayoutToFirebase(File file, String fileExt, final String title, final String hallType,
                                       final int level, final String link, List<String> tags) {
        // No image means no Storage or Firestore write; the listener gets failure at once.
        if (file == null) {
            notifyImageUploaded(null, false);
            return;
        }
        // An id made on the device names both the Storage file and the layout document, so they
        // match.
        final String layoutId = db.collection(Constants.KEY_LAYOUTS).document().getId();
        final List<String> layoutTags = new ArrayList<>(tags);
        // Taken now, so a profile change while the upload runs doesn't change the stored author.
        final Author author = getCurrentAuthor();

        // For example an id abc with extension png is stored as abc.png under the KEY_LAYOUTS
        // folder.
        StorageReference reference = FirebaseStorage.getInstance().getReference()
                .child(Constants.KEY_LAYOUTS + "/" + layoutId + "." + fileExt);
        reference.putFile(Uri.fromFile(file))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot snapshot) {
                        // The check avoids dividing by zero before the size is known; 512 of 2048
                        // bytes reports 25.0.
                        if (snapshot.getTotalByteCount() > 0) {
                            notifyProgress(100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                        }
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        // The download URL is a second asynchronous step after the upload
                        // finishes.
                        snapshot.getStorage().getDownloadUrl()
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // The one URL serves as both image and thumbnail, all
                                        // counts start at 0 and the upload time is the device
                                        // clock. USER_SUBMITTED layouts don't match the
                                        // published-only list queries.
                                        writeUploadedLayout(new Layout(author, layoutId, title, hallType, level, link,
                                                uri.toString(), uri.toString(), 0, 0, 0, 0, layoutTags,
                                                Layout.Status.USER_SUBMITTED, System.currentTimeMillis()), uri);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.e(TAG, "uploadLayoutToFirebase : no download url", e);
                                        // Failure here comes after the file was uploaded.
                                        notifyImageUploaded(null, false);
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "uploadLayoutToFirebase : upload failed", e);
                        notifyImageUploaded(null, false);
                    }
                });
    }

    /**
     * Writes the layout document in full, not merged, and adds its id to the user's
     * uploaded_layouts; the Account and the upload map change only when both writes succeed.
     */
    private void writeUploadedLayout(final Layout layout, final Uri uri) {
        Map<String, Object> userData = new HashMap<>();
        userData.put(Constants.KEY_UPLOADED_LAYOUTS, FieldValue.arrayUnion(layout.getId()));
        Tasks.whenAll(
                db.collection(Constants.KEY_LAYOUTS).document(layout.getId()).set(layout.toMap()),
                db.collection(Constants.KEY_USER_DATA).document(account.getFbUID()).set(userData, SetOptions.merge()))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        account.addLayoutIdToUploadedList(layout.getId());
                        layoutManager.addLayoutToUploadMap(layout);
                        notifyImageUploaded(uri, true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "writeUploadedLayout : failed", e);
                        notifyImageUploaded(null, false);
                    }
                });
    }

    // endregion

    // region Notifications

    /**
     * Loads a page of the user's notifications (users/{uid}/user_notifications), newest first,
     * into the Account. reset starts over at the first page.
     */
    public void requestForNotifications(boolean reset) {
        // Clearing both maps and the cursor makes the next read start at the first page.
        if (reset) {
            account.clearNotificationMap();
            account.clearNotificationUnreadMap();
            account.setLastNotificationSnapshot(null);
        }
        // With nobody signed in there is no notification collection; success is reported so the
        // centre shows whatever is left, which after a reset is nothing.
        if (!isSignedIn()) {
            notifyNotificationUpdate(true);
            return;
        }
        // Newest first; the page size is the remote config value for
        // KEY_MAXIMUM_NOTIFICATION_LOADS.
        Query query = getNotificationsCollection()
                .orderBy(Constants.KEY_TIMESTAMP, Query.Direction.DESCENDING)
                .limit(getRemoteLong(Constants.KEY_MAXIMUM_NOTIFICATION_LOADS));
        // Without reset the page after the last one read is loaded; an empty page keeps the
        // cursor.
        if (account.getLastNotificationSnapshot() != null) {
            query = query.startAfter(account.getLastNotificationSnapshot());
        }
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        List<DocumentSnapshot> documents = snapshots.getDocuments();
                        for (DocumentSnapshot document : documents) {
                            account.addNotificationToMap(parseNotification(document));
                        }
                        if (!documents.isEmpty()) {
                            account.setLastNotificationSnapshot(documents.get(documents.size() - 1));
                        }
                        notifyNotificationUpdate(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "requestForNotifications : failed", e);
                        notifyNotificationUpdate(false);
                    }
                });
    }

    /**
     * The notification id is used as a document id in users/{uid}/user_notifications; update fails
     * if no such document exists, and then the local flag is not changed.
     */
    public void markNotificationAsRead(final BBNotification notification) {
        getNotificationsCollection().document(notification.getId()).update(Constants.KEY_IS_READ, true)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The object and the unread map change only after the write succeeds.
                        notification.setRead(true);
                        account.removeNotificationFromUnreadMap(notification.getId());
                        notifyNotificationUpdate(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "markNotificationAsRead : failed", e);
                        notifyNotificationUpdate(false);
                    }
                });
    }

    public void deleteNotification(final BBNotification notification) {
        // Firestore reports success for a delete even when the document is already gone, so the
        // local entries are removed either way.
        getNotificationsCollection().document(notification.getId()).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        account.removeNotificationFromMap(notification.getId());
                        account.removeNotificationFromUnreadMap(notification.getId());
                        notifyNotificationUpdate(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "deleteNotification : failed", e);
                        notifyNotificationUpdate(false);
                    }
                });
    }

    /**
     * Built from the Account's current uid on each call, so after another sign-in it points to
     * that user's collection.
     */
    private CollectionReference getNotificationsCollection() {
        return db.collection(Constants.KEY_USERS).document(account.getFbUID())
                .collection(Constants.KEY_USER_NOTIFICATIONS);
    }

    // endregion

    // region Parsing helpers

    private Layout parseLayout(DocumentSnapshot document) {
        // Missing strings become empty and missing numbers 0; a missing upload time becomes -1
        // rather than 0. Counts are stored as 64-bit numbers and cast to int.
        return new Layout(getAuthor(document), document.getId(),
                getString(document, Constants.KEY_TITLE),
                getString(document, Constants.KEY_HALL_TYPE),
                (int) getLong(document, Constants.KEY_LEVEL),
                getString(document, Constants.KEY_DEEP_LINK),
                getString(document, Constants.KEY_IMAGE_URL),
                getString(document, Constants.KEY_THUMB_URL),
                (int) getLong(document, Constants.KEY_FAVORITE_COUNT),
                (int) getLong(document, Constants.KEY_RATING_UP_COUNT),
                (int) getLong(document, Constants.KEY_RATING_DOWN_COUNT),
                (int) getLong(document, Constants.KEY_TOTAL_DOWNLOAD_COUNT),
                getStringList(document, Constants.KEY_TAGS),
                Layout.Status.fromString(document.getString(Constants.KEY_STATUS)),
                getMillis(document, Constants.KEY_UPLOAD_TIME, -1));
    }

    private Comment parseComment(DocumentSnapshot document) {
        // A missing timestamp becomes 0.
        return new Comment(getAuthor(document), document.getId(),
                getString(document, Constants.KEY_PARENT_CONTENT_ID),
                Comment.ContentType.fromString(document.getString(Constants.KEY_PARENT_CONTENT_TYPE)),
                getString(document, Constants.KEY_BODY),
                Comment.ComentStatus.fromString(document.getString(Constants.KEY_STATUS)),
                getMillis(document, Constants.KEY_TIMESTAMP, 0));
    }

    private BBNotification parseNotification(DocumentSnapshot document) {
        // An unknown or missing type gives null here, which is replaced with OPEN_APP below.
        BBNotification.NotificationType type = BBNotification.NotificationType
                .fromString(document.getString(Constants.KEY_NOTIFICATION_TYPE));
        // The notification list needs a type on every item.
        BBNotification notification = new BBNotification(document.getId(),
                getString(document, Constants.KEY_TITLE),
                getString(document, Constants.KEY_BODY),
                type != null ? type : BBNotification.NotificationType.OPEN_APP,
                getMillis(document, Constants.KEY_TIMESTAMP, 0),
                Boolean.TRUE.equals(document.getBoolean(Constants.KEY_IS_READ)));
        notification.setLayoutId(getString(document, Constants.KEY_LAYOUT_ID));
        notification.setVideoId(getString(document, Constants.KEY_VIDEO_ID));
        notification.setPageName(getString(document, Constants.KEY_PAGE_NAME));
        notification.setWebUrl(getString(document, Constants.KEY_WEB_URL));
        return notification;
    }

    /**
     * The screens show the author of every layout and comment, so a document without one gets an
     * empty Author.
     */
    @SuppressWarnings("unchecked")
    private Author getAuthor(DocumentSnapshot document) {
        Object map = document.get(Constants.KEY_AUTHOR);
        // Author.fromMap returns null only for a null map, so an empty Author is used only when
        // the field is absent or not a map.
        Author author = map instanceof Map ? Author.fromMap((Map<String, Object>) map) : null;
        return author != null ? author : new Author("", "", "", "");
    }

    /**
     * Built fresh on each call: the name comes from the Account, the village name and tag from its
     * current Profile.
     */
    private Author getCurrentAuthor() {
        Profile profile = account.getProfile();
        return new Author(account.getFbUID(), account.getName(), profile.getVillageName(), profile.getPlayerTag());
    }

    private static String getString(DocumentSnapshot document, String field) {
        // An absent field gives null, which becomes an empty string.
        String value = document.getString(field);
        return value != null ? value : "";
    }

    private static long getLong(DocumentSnapshot document, String field) {
        // An absent field gives 0.
        Long value = document.getLong(field);
        return value != null ? value : 0;
    }

    private static long getMillis(DocumentSnapshot document, String field, long fallback) {
        // Reads a Firestore timestamp field as a Date; absent gives the caller's fallback, 0 or
        // -1.
        Date date = document.getDate(field);
        return date != null ? date.getTime() : fallback;
    }

    /**
     * Anything but a list gives an empty list. Items go through String.valueOf, so a stored 12
     * becomes "12" and a null item "null".
     */
    private static List<String> getStringList(DocumentSnapshot document, String field) {
        List<String> list = new ArrayList<>();
        Object value = document.get(field);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    /**
     * @return the task's document when the read succeeded and the document exists, else null
     */
    private static DocumentSnapshot snapshotOf(Task<DocumentSnapshot> task) {
        // isSuccessful is checked first because getResult on a failed task throws.
        return task.isSuccessful() && task.getResult() != null && task.getResult().exists() ? task.getResult() : null;
    }

    /**
     * The layout passed by a screen and every copy of it in LayoutManager's maps, so their counts
     * stay the same.
     */
    private Set<Layout> getCachedCopies(Layout layout) {
        // Every lookup is by this id; maps without the layout give null, which is skipped below.
        String id = layout.getId();
        // Insertion order is kept: the passed object first, then the map copies.
        Set<Layout> copies = new LinkedHashSet<>();
        for (Layout copy : new Layout[]{layout,
                layoutManager.getFilteredTownHallLayoutById(id),
                layoutManager.getFilteredBuilderHallLayoutById(id),
                layoutManager.getFavouriteLayoutById(id),
                layoutManager.getUploadedLayoutById(id),
                layoutManager.getNotifiedLayoutById(id)}) {
            if (copy != null) {
                copies.add(copy);
            }
        }
        return copies;
    }

    private boolean isSignedIn() {
        // A null or empty uid means signed out.
        return !TextUtils.isEmpty(account.getFbUID());
    }

    private long getRemoteLong(String key) {
        // Uses the active remote config values; Remote Config returns 0 for a key with no value.
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    // endregion

    // region Listeners

    private void addListener(Class<?> type, Object listener) {
        // The same object set twice appears twice and takes two removes to go.
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    /**
     * Takes no argument and drops the oldest entry, whoever owns it; each remove must follow an
     * earlier set of the same type. Example: A registered, B opens and registers, giving A then B;
     * A's onStop leaves only B.
     */
    private void removeListener(Class<?> type) {
        List<Object> list = listeners.get(type);
        if (list != null && !list.isEmpty()) {
            list.remove(0);
        }
    }

    /**
     * The newest entry gets each callback; older entries are never called.
     */
    private <T> T getListener(Class<T> type) {
        List<Object> list = listeners.get(type);
        return list == null || list.isEmpty() ? null : type.cast(list.get(list.size() - 1));
    }

    /**
     * Each set below must be paired with its remove, as removeListener explains.
     */
    public void setOnAccountListener(OnAccountUpdate listener) {
        addListener(OnAccountUpdate.class, listener);
    }

    public void removeOnAccountListener() {
        removeListener(OnAccountUpdate.class);
    }

    public void setOnUserUpdateListener(OnUserUpdate listener) {
        addListener(OnUserUpdate.class, listener);
    }

    public void removeOnUserUpdateListener() {
        removeListener(OnUserUpdate.class);
    }

    public void setOnLayoutRequestCompleteListener(OnLayoutRequestComplete listener) {
        addListener(OnLayoutRequestComplete.class, listener);
    }

    public void removeOnLayoutRequestCompleteListener() {
        removeListener(OnLayoutRequestComplete.class);
    }

    public void setOnCommentRequestCompleteListener(OnCommentRequestComplete listener) {
        addListener(OnCommentRequestComplete.class, listener);
    }

    public void removeOnCommentRequestCompleteListener() {
        removeListener(OnCommentRequestComplete.class);
    }

    public void setOnTownHallLayoutRequestCompleteListener(OnTownHallLayoutRequestComplete listener) {
        addListener(OnTownHallLayoutRequestComplete.class, listener);
    }

    public void removeOnTownHallLayoutRequestCompleteListener() {
        removeListener(OnTownHallLayoutRequestComplete.class);
    }

    public void setOnBuilderHallLayoutRequestCompleteListener(OnBuilderHallLayoutRequestComplete listener) {
        addListener(OnBuilderHallLayoutRequestComplete.class, listener);
    }

    public void removeOnBuilderHallLayoutRequestCompleteListener() {
        removeListener(OnBuilderHallLayoutRequestComplete.class);
    }

    public void setOnContentRequestCompleteListener(OnContentRequestComplete listener) {
        addListener(OnContentRequestComplete.class, listener);
    }

    public void removeOnContentRequestCompleteListener() {
        removeListener(OnContentRequestComplete.class);
    }

    public void setOnTransactionListener(OnTransactionListener listener) {
        addListener(OnTransactionListener.class, listener);
    }

    public void removeOnTransactionListener() {
        removeListener(OnTransactionListener.class);
    }

    public void setOnConnectionChangeListener(OnConnectionChnage listener) {
        addListener(OnConnectionChnage.class, listener);
    }

    public void removeOnConnectionChangeListener() {
        removeListener(OnConnectionChnage.class);
    }

    public void setOnStorageUpdateListener(OnStorageUpdated listener) {
        addListener(OnStorageUpdated.class, listener);
    }

    public void removeOnStorageUpdateListener() {
        removeListener(OnStorageUpdated.class);
    }

    public void setOnVillageBaseRequestCompleteListener(OnVillageBaseRequestComplete listener) {
        addListener(OnVillageBaseRequestComplete.class, listener);
    }

    public void removeOnVillageBaseRequestCompleteListener() {
        removeListener(OnVillageBaseRequestComplete.class);
    }

    public void setOnBuilderBaseRequestCompleteListener(OnBuilderBaseRequestComplete listener) {
        addListener(OnBuilderBaseRequestComplete.class, listener);
    }

    public void removeOnBuilderBaseRequestCompleteListener() {
        removeListener(OnBuilderBaseRequestComplete.class);
    }

    public void setOnNotificationUpdateListener(OnNotificationUpdate listener) {
        addListener(OnNotificationUpdate.class, listener);
    }

    public void removeOnNotificationUpdateListener() {
        removeListener(OnNotificationUpdate.class);
    }

    /**
     * With no listener the event is dropped; nothing is queued for a screen that registers later.
     */
    private void notifyAccountUpdate() {
        OnAccountUpdate listener = getListener(OnAccountUpdate.class);
        if (listener != null) listener.onAccountUpdate();
    }

    private void notifyUserDataUpdate() {
        OnUserUpdate listener = getListener(OnUserUpdate.class);
        if (listener != null) listener.onUserDataUpdate();
    }

    private void notifyUserProfileUpdate() {
        OnUserUpdate listener = getListener(OnUserUpdate.class);
        if (listener != null) listener.onUserProfileUpdate();
    }

    /**
     * Used by requestForLayout, including its immediate failure for screens without a map.
     */
    private void notifyLayoutRequest(boolean success) {
        OnLayoutRequestComplete listener = getListener(OnLayoutRequestComplete.class);
        if (listener == null) return;
        if (success) listener.onLayoutRequestSuccess();
        else listener.onLayoutRequestFailed();
    }

    /**
     * The hall flag picks the interface, so town hall results never reach a builder hall listener.
     */
    private void notifyFilteredRequest(boolean townHall, boolean success) {
        if (townHall) {
            OnTownHallLayoutRequestComplete listener = getListener(OnTownHallLayoutRequestComplete.class);
            if (listener == null) return;
            if (success) listener.onTownHallLayoutRequestSuccess();
            else listener.onTownHallLayoutRequestFailed();
        } else {
            OnBuilderHallLayoutRequestComplete listener = getListener(OnBuilderHallLayoutRequestComplete.class);
            if (listener == null) return;
            if (success) listener.onBuilderHallLayoutRequestSuccess();
            else listener.onBuilderHallLayoutRequestFailed();
        }
    }

    private void notifyCommentRequest(boolean success) {
        OnCommentRequestComplete listener = getListener(OnCommentRequestComplete.class);
        if (listener == null) return;
        if (success) listener.onCommentRequestSuccess();
        else listener.onCommentRequestFailed();
    }

    /**
     * Posting results share OnCommentRequestComplete with page loads but call the post methods.
     */
    private void notifyCommentPost(boolean success) {
        OnCommentRequestComplete listener = getListener(OnCommentRequestComplete.class);
        if (listener == null) return;
        if (success) listener.onCommentPostSuccess();
        else listener.onCommentPostFailed();
    }

    /**
     * Called by runTransaction and by deleteUploadedLayout.
     */
    private void notifyTransaction(boolean success) {
        OnTransactionListener listener = getListener(OnTransactionListener.class);
        if (listener == null) return;
        if (success) listener.onTransactionSuccess();
        else listener.onTransactionFailure();
    }

    /**
     * Percent from 0 to 100, called many times during one upload.
     */
    private void notifyProgress(double percentage) {
        OnStorageUpdated listener = getListener(OnStorageUpdated.class);
        if (listener != null) listener.onProgressUpdated(percentage);
    }

    /**
     * uri is the download URL on success and null on failure.
     */
    private void notifyImageUploaded(Uri uri, boolean success) {
        OnStorageUpdated listener = getListener(OnStorageUpdated.class);
        if (listener == null) return;
        if (success) listener.onImageUploaded(uri);
        else listener.onImageUploadFailed();
    }

    /**
     * Used for page loads, mark as read and delete alike, so the listener redraws from the
     * Account's maps each time.
     */
    private void notifyNotificationUpdate(boolean success) {
        OnNotificationUpdate listener = getListener(OnNotificationUpdate.class);
        if (listener == null) return;
        if (success) listener.onNotificationUpdate();
        else listener.onNotificationRequestFailed();
    }

    // endregion

    // region Binder and listener interfaces

    public class LayoutServiceBinder extends Binder {
        /**
         * Gives a bound screen direct access to the service's public methods.
         */
        public LayoutService getService() {
            return LayoutService.this;
        }
    }

    /**
     * After the signed-in user's data is loaded and after sign out.
     */
    public interface OnAccountUpdate {
        void onAccountUpdate();
    }

    /**
     * onUserDataUpdate follows loadUserData and each successful rating or favourite change;
     * onUserProfileUpdate follows loadUserData and each successful profile write.
     */
    public interface OnUserUpdate {
        void onUserDataUpdate();

        void onUserProfileUpdate();
    }

    /**
     * Answers requestForLayout.
     */
    public interface OnLayoutRequestComplete {
        void onLayoutRequestSuccess();

        void onLayoutRequestFailed();
    }

    /**
     * Post methods answer postComment; request methods answer requestForLayoutComments.
     */
    public interface OnCommentRequestComplete {
        void onCommentPostFailed();

        void onCommentPostSuccess();

        void onCommentRequestFailed();

        void onCommentRequestSuccess();
    }

    /**
     * Answers each town hall page request.
     */
    public interface OnTownHallLayoutRequestComplete {
        void onTownHallLayoutRequestSuccess();

        void onTownHallLayoutRequestFailed();
    }

    /**
     * Answers each builder hall page request.
     */
    public interface OnBuilderHallLayoutRequestComplete {
        void onBuilderHallLayoutRequestSuccess();

        void onBuilderHallLayoutRequestFailed();
    }

    public interface OnContentRequestComplete {
    }

    /**
     * Called after both writes of a rating or favourite change, or of a layout delete, complete.
     */
    public interface OnTransactionListener {
        void onTransactionSuccess();

        void onTransactionFailure();
    }

    public interface OnConnectionChnage {
    }

    /**
     * During uploadLayoutToFirebase, onProgressUpdated may be called repeatedly before exactly one
     * of onImageUploaded and onImageUploadFailed.
     */
    public interface OnStorageUpdated {
        void onImageDownloadFailed();

        void onImageDownloaded();

        void onImageUploadFailed();

        void onImageUploaded(Uri uri);

        void onProgressUpdated(double percentage);
    }

    public interface OnVillageBaseRequestComplete {
    }

    public interface OnBuilderBaseRequestComplete {
    }

    /**
     * Answers notification page loads, mark as read and delete.
     */
    public interface OnNotificationUpdate {
        void onNotificationUpdate();

        void onNotificationRequestFailed();
    }

    // endregion
}
