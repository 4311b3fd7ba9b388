package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import io.desarrollar.basebuilder.persistance.PreferenceBackend;

import java.util.Locale;

/**
 * Keeps the app language chosen in the language settings. The value lives in the default
 * preferences under "pref_key_language" (the ListPreference key); "system" means follow the
 * device language.
 */
public class LocaleUtils {

    private static final String KEY_PREF_LANGUAGE = "pref_key_language";
    private static final String LANGUAGE_SYSTEM = "system";

    /**
     * Never null: "system" when no language was chosen.
     */
    public static String getPersistedLocale(Context context) {
        return PreferenceBackend.getStringValueOf(context, KEY_PREF_LANGUAGE, LANGUAGE_SYSTEM);
    }

    /**
     * Returns a context whose configuration uses the persisted language, for attachBaseContext.
     * With "system" the given context is returned unchanged.
     */
    public static Context onAttach(Context context) {
        String language = getPersistedLocale(context);
        // The device language needs no override, so the context keeps its own configuration.
        if (language.equals(LANGUAGE_SYSTEM)) {
            return context;
        }
        // The whole stored value is taken as a language code; no country or variant is parsed from
        // it.
        Locale locale = new Locale(language);
        // This also changes the JVM default, which formatting without an explicit locale uses.
        Locale.setDefault(locale);
        // Copied so the resources of the passed context stay unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Right-to-left languages mirror layouts only with this.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Persists the language and applies it to the app's resources, which the screens following the
     * device language ("system", left unchanged by onAttach) share. "system" applies the device
     * language.
     */
    public static void setLocale(Context context, String language) {
        PreferenceBackend.storeStringValueTo(context, KEY_PREF_LANGUAGE, language);
        Locale locale = language.equals(LANGUAGE_SYSTEM)
                ? Resources.getSystem().getConfiguration().locale
                : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        // Unlike onAttach, this changes the application's shared configuration in place.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Only resources read from now on use the new language; views already inflated keep their
        // text until they are rebuilt.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
