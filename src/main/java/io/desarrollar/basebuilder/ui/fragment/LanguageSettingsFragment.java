/*
 * Shows the language preference screen and reacts when the language key changes. On a change it
 * applies the chosen locale, switches the push-message topic from the old language to the new one,
 * stores the language on the activity's account and recreates the activity. The listener is
 * registered only between onResume and onPause, so changes are handled only while the screen is
 * showing.
 */
package io.desarrollar.basebuilder.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.ui.activity.LanguageSettingsActivity;
import io.desarrollar.basebuilder.util.LocaleUtils;

import java.util.Locale;

public class LanguageSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_PREF_LANGUAGE = "pref_key_language";

    public static LanguageSettingsFragment getInstance() {
        return new LanguageSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here from the language_settings XML, not in onCreatePreferences.
        addPreferencesFromResource(R.xml.language_settings);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // The key is lowercased before matching, and any other key is ignored.
        switch (key.toLowerCase()) {
            case KEY_PREF_LANGUAGE:
                // The language in use until now, whose topic is left below.
                String oldLocale = Locale.getDefault().getLanguage();
                // A missing value defaults to "system", and that choice is passed to LocaleUtils
                // as well.
                LocaleUtils.setLocale(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "system"));
                String locale = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "system");
                // "system" becomes the default locale's language code, so the topic is "locale_"
                // plus a real code.
                if (locale.equals("system")) {
                    Locale systemLocale = Locale.getDefault();
                    locale = systemLocale.getLanguage();
                }
                // Subscribes to the new topic and leaves the previous locale's one.
                FirebaseMessaging.getInstance().subscribeToTopic("locale_" + locale);
                // Unsubscribes only when the language actually changed, so re-selecting the same
                // language keeps its subscription.
                if (!oldLocale.equals(locale)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("locale_" + oldLocale);
                }

                LanguageSettingsActivity languageSettingsActivity = (LanguageSettingsActivity) getActivity();
                if (languageSettingsActivity != null) {
                    languageSettingsActivity.mAccount.setLocale(locale);
                }

                // Recreating the activity rebuilds the screen under the new locale.
                getActivity().recreate();
                break;
        }
    }
}
