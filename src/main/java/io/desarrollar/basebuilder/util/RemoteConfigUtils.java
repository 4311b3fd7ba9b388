/*
 * Keeps Firebase Cloud Messaging topic subscriptions in step with the comma-separated
 * "subscription" value from Firebase Remote Config. Both public methods fetch config, activate it,
 * then call updateSubscriptions, which diffs the active list against the list last stored in
 * default shared preferences under "SUBSCRIPTION_VIA_CONFIG". setupFirebaseRemoteConfig applies a
 * one-hour minimum fetch interval and XML defaults, and uses a zero cache expiration only when the
 * "CONFIG_STALE" flag is set. forceUpdateRemoteConfig always fetches with zero expiration, and
 * errors after activation are sent to Crashlytics rather than to the caller.
 */
package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.desarrollar.basebuilder.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RemoteConfigUtils {

    private static final String TAG = "RemoteConfigUtils";

    /**
     * The completion listeners run whether the fetch succeeded or failed, because
     * task.isSuccessful is never checked; a failed fetch still activates and diffs whatever config
     * was last fetched, or the defaults.
     */
    public static void forceUpdateRemoteConfig(final Context context) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        Log.d(TAG, "forcefully fetched config");
                        firebaseRemoteConfig.activate().addOnCompleteListener(
                                new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        Log.d(TAG, "forcefully activated config");
                                        try {
                                            // Runs inside an asynchronous callback with no caller
                                            // to rethrow to, so any exception is only reported to
                                            // Crashlytics.
                                            updateSubscriptions(context);
                                        } catch (Exception ex) {
                                            Crashlytics.logException(ex);
                                        }

                                    }
                                });
                    }
                });

    }

    public static void setupFirebaseRemoteConfig(final Context context) {

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds is one hour, the shortest gap the library allows between fetches under
        // these settings.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(settings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        //Check if config is stale
        long cacheExpiration = 3600L;

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stale flag is cleared as soon as it is read, before the fetch finishes, so it forces
        // exactly one zero-expiration fetch even if that fetch then fails.
        if (sharedPreferences.getBoolean("CONFIG_STALE", false)) {
            cacheExpiration = 0;
            sharedPreferences.edit().putBoolean("CONFIG_STALE", false).apply();
        }
        // With the default 3600 the fetch may be answered from the cache; with 0 it always goes to
        // the server.
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        Log.d(TAG, "fetched config");
                        FirebaseRemoteConfig.getInstance().activate()
                                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        Log.d(TAG, "activated config");
                                        try {
                                            //Process subscriptions
                                            updateSubscriptions(context);
                                        } catch (Exception ex) {
                                            Crashlytics.logException(ex);
                                        }

                                    }
                                });

                    }
                });
    }

    private static void updateSubscriptions(Context context) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        //get old and new topic lists
        String previousSubscriptions = sharedPreferences.getString("SUBSCRIPTION_VIA_CONFIG", "");
        String newSubscriptions = FirebaseRemoteConfig.getInstance().getString("subscription");
        // Guarantees a non-null string so the trim and split below cannot throw.
        if (newSubscriptions == null) {
            newSubscriptions = "";
        }
        Log.d(TAG, "Previous Subscriptions in sharedPref: " + previousSubscriptions);
        Log.d(TAG, "New subscriptions in config: " + newSubscriptions);
        // Splitting on commas with surrounding whitespace turns " news , sports" into ["news",
        // "sports"]; an empty string yields one empty element, which the loops skip. The
        // LinkedList copy is needed because the fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException on remove.
        List<String> oldTopics = new LinkedList<>(Arrays.asList(previousSubscriptions.trim().split("\\s*,\\s*")));
        List<String> newTopics = new LinkedList<>(Arrays.asList(newSubscriptions.trim().split("\\s*,\\s*")));


        Log.d(TAG, "old topics count: " + oldTopics.size());
        Log.d(TAG, "new topics count: " + newTopics.size());

        // Handle topics
        //Subscribe if new
        //Remove if already subscribed
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        try {
            // Worked case: old "a,b" and new "b,c" keep b, subscribe to c, and leave only a in
            // oldTopics for the unsubscribe loop below.
            for (String topic : newTopics) {
                if (TextUtils.isEmpty(topic)) {
                    Log.d(TAG, "empty topic in config!");
                    continue;
                }
                // Already subscribed: keep it off the unsubscribe list
                if (oldTopics.contains(topic)) {
                    // remove(Object) drops only the first matching entry, so a topic listed twice
                    // in the old string still leaves one copy to be unsubscribed.
                    oldTopics.remove(topic);
                    Log.d(TAG, "topic already subscribed: " + topic);
                } else {
                    Log.d(TAG, "Subscribing to : " + topic);
                    firebaseMessaging.subscribeToTopic(topic);
                }
            }

            //unsubscribe the topics that are remaining in old topics
            for (String tpc : oldTopics) {
                if (TextUtils.isEmpty(tpc)) {
                    continue;
                }
                Log.d(TAG, "Unsubscribing from : " + tpc);
                firebaseMessaging.unsubscribeFromTopic(tpc);//unsubscribe old topic listed. Should happen if the topic is removed in remote config
            }
            //set the new topics in shared pref for comparison next time; after a failure the old
            //list stays, so the skipped topics are handled again on the next fetch
            sharedPreferences.edit().putString("SUBSCRIPTION_VIA_CONFIG", newSubscriptions).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            FA.getInstance(context).recordEvent("error", "remote_config", "error", "Failed to update subscription");
        }

    }
}
