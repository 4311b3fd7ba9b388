/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config is not served).
 * Defaults come from the <defaultsMap> XML resource given to setDefaultsAsync; fetch() reads the
 * "config server" answer, a JSON object {key: value}, from the file named by the system property
 * basebuilder.remoteconfig.file (unset: nothing new); activate() makes the fetched values active.
 * The typed getters parse the stored strings as the SDK does: active value, else default, else
 * "" / 0 / false.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig sInstance;

    private Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mActive = new HashMap<>();
    /** Values fetched but not yet activated; null when there are none. */
    private Map<String, String> mFetched;
    private long mLastFetchMillis = -1;
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Stand-in only: drops the instance, so the next getInstance() starts with no values. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** The settings' interval applies to a fetch() without one, which the app never makes. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads the <defaultsMap><entry><key/><value/></entry>... XML resource. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        defaults.put(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the defaults XML", e);
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        mDefaults = defaults;
        return Tasks.forResult(null);
    }

    /** Fetches unless the last fetch is younger than the given interval. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (mLastFetchMillis >= 0 && now - mLastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        String file = System.getProperty("basebuilder.remoteconfig.file");
        if (file == null || file.isEmpty()) {
            mLastFetchMillis = now;
            return Tasks.forResult(null);
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(json.get(key)));
            }
            mFetched = fetched;
            mLastFetchMillis = now;
            return Tasks.forResult(null);
        } catch (Exception e) {
            Log.e(TAG, "Fetch failed: " + file, e);
            // Fails with the read or JSON exception itself; the SDK fails with a
            // FirebaseRemoteConfigException.
            return Tasks.forException(e);
        }
    }

    /** Makes the fetched values active; true when there were fetched values to activate. */
    public synchronized Task<Boolean> activate() {
        if (mFetched == null) {
            return Tasks.forResult(false);
        }
        mActive = mFetched;
        mFetched = null;
        return Tasks.forResult(true);
    }

    private synchronized String[] values(String key) {
        return new String[]{mActive.get(key), mDefaults.get(key)};
    }

    public String getString(String key) {
        for (String value : values(key)) {
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    public boolean getBoolean(String key) {
        for (String value : values(key)) {
            if (value != null && TRUE_REGEX.matcher(value).matches()) {
                return true;
            }
            if (value != null && FALSE_REGEX.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }

    public long getLong(String key) {
        for (String value : values(key)) {
            try {
                if (value != null) {
                    return Long.parseLong(value);
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "Value of " + key + " is not a long: " + value);
            }
        }
        return 0L;
    }
}
