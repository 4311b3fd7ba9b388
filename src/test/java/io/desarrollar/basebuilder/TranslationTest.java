/*
 * Runs the language screen's "help translate" flow against a local HTTP server loaded from a
 * temporary JSON file. startServer writes that file, starts the server and points the base-URL
 * system property at it before any test runs, and stopServer shuts it down after both tests. Each
 * test sets the app locale, opens LanguageSettingsActivity, clicks through to TranslationActivity,
 * asks for the missing texts and fills the fragment's edit fields. The background HTTP replies are
 * awaited by pumping the main looper and polling, and the server's stored translations are then
 * read back.
 */
package io.desarrollar.basebuilder;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import io.desarrollar.basebuilder.stubs.TranslationServer;
import io.desarrollar.basebuilder.ui.activity.LanguageSettingsActivity;
import io.desarrollar.basebuilder.ui.activity.TranslationActivity;
import io.desarrollar.basebuilder.ui.fragment.TranslationFragment;
import io.desarrollar.basebuilder.util.LocaleUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The language screen's "help translate" button, texts fetched and submitted over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    /**
     * Shared by both tests, so submissions stay in memory for the whole class; the tests use
     * different locales (es, de), so neither test's result depends on the order they run in.
     */
    private static TranslationServer server;

    /** Spanish lacks texts 3 and 4, German all four. HttpQueries reads the base URL once: the port is kept. */
    @BeforeClass
    public static void startServer() throws Exception {
        File data = File.createTempFile("translations", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"texts\": [{\"text_id\": 1, \"english_text\": \"Favourites\"},"
                + "{\"text_id\": 2, \"english_text\": \"Settings\"}, {\"text_id\": 3, \"english_text\": \"Language\"},"
                + "{\"text_id\": 4, \"english_text\": \"Sign in\"}],"
                + "\"translations\": {\"es\": {\"1\": \"Favoritos\", \"2\": \"Ajustes\"}}}").getBytes(StandardCharsets.UTF_8));
        String baseUrl = System.getProperty("basebuilder.api.base_url");
        int port = baseUrl == null ? 0 : URI.create(baseUrl).getPort();
        server = new TranslationServer(data.getAbsolutePath(), port);
        server.start();
        // Set only after start, because getBaseUrl reads the port the server actually bound.
        System.setProperty("basebuilder.api.base_url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for the background HTTP request while running the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 20 s; the looper is idled before each check so callbacks
        // posted from the HTTP thread have run.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            TestSupport.idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("no answer from the translation server");
    }

    private static TranslationActivity openTranslation(LanguageSettingsActivity from) {
        from.findViewById(R.id.btn_ac_lang_setting_show_me).performClick();
        return SignInTest.open(from, TranslationActivity.class);
    }

    private static Fragment requestTexts(TranslationActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_fr_initial_translation_translate).performClick();
        // A toast also ends the wait, so an error reply returns at once instead of timing out; the
        // method then returns null, which the instanceof check in the test rejects.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TranslationFragment") != null
                || ShadowToast.getLatestToast() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("TranslationFragment");
    }

    private static void type(Fragment fragment, int field, String text) {
        ((EditText) fragment.getView().findViewById(field)).setText(text);
    }

    @Test
    public void fetchesTextsAndSubmitsTranslations() throws Exception {
        // Spanish already has texts 1 and 2, so the server returns texts 3 "Language" and 4 "Sign
        // in", in data-file order; the first row therefore shows "Language".
        LocaleUtils.setLocale(RuntimeEnvironment.getApplication(), "es");
        LanguageSettingsActivity language = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        TranslationActivity activity = openTranslation(language);
        Fragment texts = requestTexts(activity);
        assertTrue(texts instanceof TranslationFragment);
        assertEquals("Language", ((android.widget.TextView) texts.getView().findViewById(R.id.tv_ac_translation_main_text_1)).getText().toString());
        // Rows 1 and 2 hold text ids 3 and 4, which is why the stored map is checked under keys 3
        // and 4.
        type(texts, R.id.et_ac_translation_translated_text_1, "Idioma");
        type(texts, R.id.et_ac_translation_translated_text_2, "Iniciar sesión");
        texts.getView().findViewById(R.id.btn_ac_translation_submit).performClick();
        // A successful submit finishes the activity, which is the signal that the reply was
        // handled.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.cbd_toast_translation_submit_success_text), ShadowToast.getTextOfLatestToast());
        Map<Integer, String> stored = server.getTranslations("es");
        assertEquals("Idioma", stored.get(3));
        assertEquals("Iniciar sesión", stored.get(4));
    }

    @Test
    public void emptyTranslationIsRefused() throws Exception {
        // German has no translations, so all four texts come back; only three rows are filled and
        // the fourth stays empty.
        LocaleUtils.setLocale(RuntimeEnvironment.getApplication(), "de");
        LanguageSettingsActivity language = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        TranslationActivity activity = openTranslation(language);
        Fragment texts = requestTexts(activity);
        for (int field : new int[]{R.id.et_ac_translation_translated_text_1, R.id.et_ac_translation_translated_text_2,
                R.id.et_ac_translation_translated_text_3}) {
            type(texts, field, "Text");
        }
        texts.getView().findViewById(R.id.btn_ac_translation_submit).performClick();
        // A fixed pause rather than waitFor, since the activity is expected to stay open; it gives
        // any request time to reach the server, so the empty map checked below shows nothing was
        // stored.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(activity.getString(R.string.cbd_toast_translation_empty_error_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // getTranslations returns an empty copy for a locale with nothing stored.
        assertTrue(server.getTranslations("de").isEmpty());
    }
}
