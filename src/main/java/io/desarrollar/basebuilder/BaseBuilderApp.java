/*
 * Sets up app-wide services once when the process starts, before any activity runs. onCreate
 * installs multidex, keeps the application object in a static field, sets a default font for
 * inflated views, enables vector drawables from resources and starts remote config. Last, it
 * subscribes to a messaging topic named after the user's language.
 */
package io.desarrollar.basebuilder;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.desarrollar.basebuilder.util.LocaleUtils;
import io.desarrollar.basebuilder.util.RemoteConfigUtils;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Locale;

/**
 * This class represents your Application core.
 * If you are considering add any code which needs to be executed before any activity
 * or fragment you should add on this class.
 */
public class BaseBuilderApp extends MultiDexApplication {

    private static final String TAG = "BaseBuilderApp";
    // Keep a reference + getter to the Context
    private static Context context;

    /**
     * Returns the application object stored by onCreate, so a caller running before onCreate gets
     * null.
     */
    public static Context getContext() {
        return context;
    }

    public BaseBuilderApp() {
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the extra dex files are loaded before any further startup
        // code needs their classes.
        MultiDex.install(this);
        super.onCreate();
        Log.i(TAG, "onCreate: called:");
        // Set before the rest of startup so getContext works for anything that runs after this
        // point.
        context = this;
        // Setup initial custom font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/proxima_nova_regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build())
                )
                .build());
        // Enable vector support globally
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Setup Firebase remote config
        RemoteConfigUtils.setupFirebaseRemoteConfig(this);
        // Runs last, after remote config setup has been started.
        subscribeTopicMessage();
    }

    public void subscribeTopicMessage() {
        // A stored value of "system" means follow the device; any other value is used directly as
        // the language part of the topic name.
        String locale = LocaleUtils.getPersistedLocale(this);
        if (locale.equals("system")) {
            // For example, a device set to Spanish gives "es" and the topic "locale_es".
            locale = Locale.getDefault().getLanguage();
        }
        Log.e(TAG, "Locale: " + locale);
        // The subscription completes asynchronously; the listener only logs the outcome, and
        // nothing retries on failure.
        FirebaseMessaging.getInstance().subscribeToTopic("locale_" + locale)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = task.isSuccessful() ? "TOPIC SUB SUCCESS" : "OPIC SUB FAILED";
                        Log.d(TAG, msg);
                    }
                });
    }
}
