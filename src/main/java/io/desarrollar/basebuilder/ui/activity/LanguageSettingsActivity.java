/*
 * Hosts LanguageSettingsFragment and shows a prompt and button to contribute translations only
 * when the effective language is not English. A persisted value of "system" is resolved to the
 * device default before the check. Leaving through the toolbar home button always reports
 * RESULT_OK.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.ui.fragment.LanguageSettingsFragment;
import io.desarrollar.basebuilder.ui.widget.PaperButton;
import io.desarrollar.basebuilder.util.LocaleUtils;

import java.util.Locale;

public class LanguageSettingsActivity extends BindServiceActivity {
	private static final String TAG = "LanguageSettingsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_language_settings);
		setupToolbar(getString(R.string.cbd_screen_title_language));
		recordScreenView(TAG);

		LinearLayout askContainer = (LinearLayout) findViewById(R.id.ask_container);
		PaperButton btnContribute = (PaperButton)findViewById(R.id.btn_ac_lang_setting_show_me);
		btnContribute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTranslationScreen();
			}
		});

		String language = LocaleUtils.getPersistedLocale(this);
		// For example, a persisted "system" on a device set to French gives "fr", which shows the
		// prompt.
		if (language.equals("system")) {
			language = Locale.getDefault().getLanguage();
		}

		int visibility = View.INVISIBLE;
		// startsWith("en") already covers "en", so any code beginning with "en" hides the prompt;
		// INVISIBLE keeps the hidden views' space in the layout.
		if (!(language.equals("en") || language.startsWith("en"))) {
			visibility = View.VISIBLE;
		}
		askContainer.setVisibility(visibility);
		btnContribute.setVisibility(visibility);

		FragmentManager fragmentManager = getSupportFragmentManager();
		LanguageSettingsFragment languageSettingsFragment = LanguageSettingsFragment.getInstance();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// onCreate runs again on recreation, so this replaces any restored fragment in the
		// container with a new instance under the same tag.
		fragmentTransaction.replace(R.id.container, languageSettingsFragment, "LanguageSettingsFragment");
		fragmentTransaction.commit();
	}

	@Override
	public void onBackendConnected() {
		// Only the account is taken from the service on this screen.
		mAccount = layoutService.getAccount();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button returns RESULT_OK whether or not a language changed; other items
				// go to the superclass.
				setResult(RESULT_OK, new Intent());
				finish();
				recordEvent("click_back_action_bar", "settings", "click_back", "language_settings");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
