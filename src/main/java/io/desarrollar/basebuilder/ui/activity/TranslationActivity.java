/*
 * Runs a two-step translation flow inside R.id.container: a first fragment, then a fragment filled
 * with fetched texts. requestForTranslation and submitTranslation both show the shared progress
 * dialog and start an asynchronous POST with this activity as listener. onHttpTaskCompleted hides
 * the dialog and branches on the query type. Both requests carry the language code from
 * getLocaleCode, read afresh at each call.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.listener.OnHttpTaskCompleteListener;
import io.desarrollar.basebuilder.model.Translation;
import io.desarrollar.basebuilder.taskmanager.AsyncTaskManager;
import io.desarrollar.basebuilder.taskmanager.HttpQueries;
import io.desarrollar.basebuilder.taskmanager.HttpQueryType;
import io.desarrollar.basebuilder.ui.fragment.InitialTranslationFragment;
import io.desarrollar.basebuilder.ui.fragment.TranslationFragment;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.JSONUtils;
import io.desarrollar.basebuilder.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user translate app texts into the language in use: InitialTranslationFragment asks,
 * requestForTranslation fetches up to five texts from the translation API and shows them in
 * TranslationFragment, submitTranslation sends the translations back.
 */
public class TranslationActivity extends BaseActivity implements OnHttpTaskCompleteListener {

    private static final String TAG = TranslationActivity.class.getSimpleName();
    /**
     * The cap applied when building the list passed to TranslationFragment.
     */
    private static final int MAX_TRANSLATIONS = 5;

    private MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translation);
        setupToolbar(getString(R.string.cbd_screen_title_translation));
        recordScreenView(TAG);

        // Built once and reused by both requests; onHttpTaskCompleted hides it for every answer.
        progressDialog = DialogUtils.getProgressDialog(this,
                getString(R.string.cbd_pro_dialog_load_data_title), getString(R.string.cbd_pro_dialog_load_data_content));

        // On recreation the fragment manager brings back the fragment that was showing.
        if (savedInstanceState == null) {
            showFragment(InitialTranslationFragment.getInstance(), "InitialTranslationFragment");
        }
    }

    /**
     * The language the texts are translated into: the persisted one, or the device language for
     * "system".
     */
    private String getLocaleCode() {
        String locale = LocaleUtils.getPersistedLocale(this);
        if (locale.equals("system")) {
            // For example, a persisted "system" on a device set to Spanish gives "es".
            locale = Locale.getDefault().getLanguage();
        }
        return locale;
    }

    @Override
    public void onHttpTaskCompleted(HttpQueryType queryType, String result) {
        Log.d(TAG, "onHttpTaskCompleted : " + queryType + " : " + result);
        // Hidden before branching, so it also goes away on failures and empty answers.
        DialogUtils.hideDialog(progressDialog);

        // A null result means the request failed; it is treated like an empty or refused answer.
        switch (queryType) {
            case GetTranslation:
                List<Translation> translations = result == null ? new ArrayList<Translation>() : JSONUtils.parseGetTextsResponse(this, result);
                // Any count above zero moves on to TranslationFragment; zero keeps the current
                // fragment and shows a toast.
                if (translations.isEmpty()) {
                    Toast.makeText(this, getString(R.string.cbd_toast_translation_not_found_error_text), Toast.LENGTH_SHORT).show();
                    return;
                }
                // TranslationFragment has five cards, so at most five texts are shown.
                ArrayList<Translation> translationList = new ArrayList<>(translations.subList(0, Math.min(MAX_TRANSLATIONS, translations.size())));
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(EXTRA_TRANSLATION_LIST, translationList);
                TranslationFragment translationFragment = TranslationFragment.getInstance();
                // Handed over as fragment arguments, which the fragment manager keeps if the
                // fragment is recreated.
                translationFragment.setArguments(bundle);
                showFragment(translationFragment, "TranslationFragment");
                break;

            case SubmitTranslation:
                if (result != null && JSONUtils.isResponseOK(result)) {
                    Toast.makeText(this, getString(R.string.cbd_toast_translation_submit_success_text), Toast.LENGTH_SHORT).show();
                    // Success closes the screen. On failure the screen stays open with the same
                    // fragment, so the user can submit again.
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.cbd_toast_translation_submit_failed_text), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                recordEvent("click_back_action_bar", "translation", "click_back");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the texts to translate for the current language.
     */
    public void requestForTranslation() {
        DialogUtils.showDialog(progressDialog);
        // The JSON body names the target language, and the answer arrives in onHttpTaskCompleted
        // as GetTranslation.
        AsyncTaskManager.getInstance().performHttpRequest(this, this, AsyncTaskManager.HttpQueryMethod.POST,
                HttpQueries.getTranslationGetQuery(), JSONUtils.getGetTranslationsJSONEntity(getLocaleCode()),
                HttpQueries.getHeaders(), HttpQueryType.GetTranslation, false);
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace removes whatever fragment the container holds. With no back stack entry, the
        // back key leaves the activity instead of returning to the first step.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    /**
     * Sends the translated texts for the current language.
     */
    public void submitTranslation(ArrayList<Translation> translationList) {
        DialogUtils.showDialog(progressDialog);
        // Takes the same route as requestForTranslation and is answered under SubmitTranslation.
        // The language is recomputed here, so it follows any change made since the texts were
        // fetched.
        AsyncTaskManager.getInstance().performHttpRequest(this, this, AsyncTaskManager.HttpQueryMethod.POST,
                HttpQueries.getTranslationSubmitQuery(), JSONUtils.getSubmitTranslationsJSONEntity(getLocaleCode(), translationList),
                HttpQueries.getHeaders(), HttpQueryType.SubmitTranslation, false);
    }
}
