/*
 * Starts MainActivity under Robolectric and walks from its toolbar menu into the settings,
 * language and More screens, launching each next screen from the intent the previous one started.
 * clickRow taps a list row and chooseLanguage picks an entry from the language ListPreference
 * dialog; both let pending work run before returning. The checks cover values stored through
 * PreferenceBackend, the intent sent to FloatingWindowService, the topic operations recorded by
 * ConfigAdsTest, recreation of home in the chosen locale, and the pages the More rows open. The
 * home controller is kept so a test can pause and resume home and then read the recreated
 * instance.
 */
package io.desarrollar.basebuilder;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.service.FloatingWindowService;
import io.desarrollar.basebuilder.ui.activity.AboutActivity;
import io.desarrollar.basebuilder.ui.activity.ContentActivity;
import io.desarrollar.basebuilder.ui.activity.LanguageSettingsActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.MoreActivity;
import io.desarrollar.basebuilder.ui.activity.SettingsActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language and More, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept beside home because recreation swaps the activity: homeController.get() returns the
     * current instance while home still points at the first one.
     */
    private ActivityController<MainActivity> homeController;
    private MainActivity home;

    @Before
    public void setUp() {
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
        TestSupport.idle();
    }

    /**
     * Clicks the row at position, passing position as both the position and the id, then idles so
     * the click's effects are visible. getChildAt counts on-screen children only, so this works
     * only for visible rows; these tests use rows 0 to 3.
     */
    private static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.idle();
    }

    @Test
    public void transparencyDialogSavesLevelAndSwitchTogglesController() {
        // The menu click only records a started intent; SignInTest.open then builds
        // SettingsActivity from it.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = SignInTest.open(home, SettingsActivity.class);
        clickRow(settings, R.id.lv_settings_list, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DiscreteSeekBar seekBar = dialog.getCustomView().findViewById(R.id.sb_transparency_control);
        // 3 is the stored level before any change in this test.
        assertEquals(3, seekBar.getProgress());
        seekBar.setProgress(7);
        // A FloatingWindowService is created just before Done and destroyed right after, so the
        // positive action runs while that service exists.
        ServiceController<FloatingWindowService> window = Robolectric.buildService(FloatingWindowService.class).create();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        window.destroy();
        assertEquals(7, PreferenceBackend.getIntValueOf(settings, "transparency_level", 0));
        // Started services are taken in order until the one aimed at FloatingWindowService; any
        // other service started by settings is skipped. If none matches, sent becomes null and the
        // loop throws NullPointerException.
        Intent sent = shadowOf(settings).getNextStartedService();
        while (!FloatingWindowService.class.getName().equals(sent.getComponent().getClassName())) {
            sent = shadowOf(settings).getNextStartedService();
        }
        // The new level reaches the window service inside the bundle extra wei.mark.standout.data.
        assertEquals(7, sent.getBundleExtra("wei.mark.standout.data").getInt("transparency_level"));

        // slider moved to 2, dialog closed with back: reopened at 7, Done keeps 7
        clickRow(settings, R.id.lv_settings_list, 0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((DiscreteSeekBar) dialog.getCustomView().findViewById(R.id.sb_transparency_control)).setProgress(2);
        // Back saves nothing, which is why the reopened dialog shows the stored 7 and not 2.
        dialog.onBackPressed();
        clickRow(settings, R.id.lv_settings_list, 0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, ((DiscreteSeekBar) dialog.getCustomView().findViewById(R.id.sb_transparency_control)).getProgress());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(7, PreferenceBackend.getIntValueOf(settings, "transparency_level", 0));

        clickRow(settings, R.id.lv_settings_list, 1);
        // The read defaults to true, so false proves the row click stored false.
        assertFalse(PreferenceBackend.getBooleanValueOf(settings, "show_controller", true));
        ListView list = settings.findViewById(R.id.lv_settings_list);
        assertFalse(((SwitchCompat) list.getChildAt(1).findViewById(R.id.cs_li_settings_switch)).isChecked());
    }

    /** Picks an entry of the language list on the language screen; the screen recreates. */
    private static void chooseLanguage(ActivityController<LanguageSettingsActivity> controller, int entry) {
        // The fragment is found by its tag; the key pref_key_language is also where the chosen
        // language code is stored, as the Spanish test checks.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentByTag("LanguageSettingsFragment");
        ListPreference preference = fragment.findPreference("pref_key_language");
        // The click opens the list dialog, and the idle lets it show before the latest dialog is
        // taken.
        preference.performClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // The second idle lets the save and the recreation that the selection triggers finish.
        TestSupport.idle();
    }

    private String homeLanguage() {
        // Pausing and resuming lets home pick up the new language; the locale is then read from
        // whichever instance the controller now holds, a new one if home recreated.
        homeController.pause().resume();
        TestSupport.idle();
        return homeController.get().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** The first tab's title and the Language menu item's, as home shows them. */
    private String homeTexts() {
        // Joins the first tab title and the Language item title with a comma, giving "Town Hall,
        // Language" in English.
        MainActivity shown = homeController.get();
        return ((TabLayout) shown.findViewById(R.id.tab_layout)).getTabAt(0).getText() + ", "
                + ((Toolbar) shown.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_language).getTitle();
    }

    @Test
    public void choosingSpanishPersistsItAndRecreatesInSpanishThenSystemDefault() {
        shadowOf(home).clickMenuItem(R.id.menu_language);
        ActivityController<LanguageSettingsActivity> controller = Robolectric.buildActivity(
                LanguageSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestSupport.idle();
        LanguageSettingsActivity language = controller.get();
        assertFalse(language.findViewById(R.id.btn_ac_lang_setting_show_me).isShown());
        chooseLanguage(controller, 1);
        // Moving from en to es must record both listed topic operations, one for each locale.
        assertTrue(ConfigAdsTest.topicOperations().containsAll(Arrays.asList("S!locale_es", "U!locale_en")));
        assertEquals("es", PreferenceBackend.getStringValueOf(language, "pref_key_language", null));
        assertEquals("es", home.layoutService.getAccount().getLocale());
        // The language screen recreated itself, so the controller holds a new instance, and the
        // show-me button that was hidden at first is now shown.
        assertTrue(controller.get() != language);
        assertTrue(controller.get().findViewById(R.id.btn_ac_lang_setting_show_me).isShown());
        assertEquals("es", homeLanguage());
        assertTrue(homeController.get() != home);
        assertEquals("Ayuntamiento, Idioma", homeTexts());

        // Back to the device language (en): the screens recreate in it, not in Spanish.
        chooseLanguage(controller, 4);
        // Leaving Spanish records the matching operation for the es topic.
        assertTrue(ConfigAdsTest.topicOperations().contains("U!locale_es"));
        assertEquals("en", homeLanguage());
        assertEquals("Town Hall, Language", homeTexts());
    }

    @Test
    public void moreOpensConnectPageWebPagesAndAbout() {
        shadowOf(home).clickMenuItem(R.id.menu_more);
        MoreActivity more = SignInTest.open(home, MoreActivity.class);

        // Row 0 leaves the app with an ACTION_VIEW whose URI is checked only for the https scheme.
        clickRow(more, R.id.lv_more_list, 0);
        Intent browser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());

        // urls[row - 1] pairs rows 1 and 2 with the help and privacy string resources; each row
        // opens ContentActivity, whose WebView must have loaded that URL.
        int[] urls = {R.string.url_help_and_faqs, R.string.url_privacy_policy};
        for (int row = 1; row <= 2; row++) {
            clickRow(more, R.id.lv_more_list, row);
            ContentActivity content = SignInTest.open(more, ContentActivity.class);
            WebView webView = content.findViewById(R.id.wv_ac_content);
            assertEquals(content.getString(urls[row - 1]), shadowOf(webView).getLastLoadedUrl());
        }

        // Row 3 opens About; the version text is only checked to be non-empty.
        clickRow(more, R.id.lv_more_list, 3);
        AboutActivity about = SignInTest.open(more, AboutActivity.class);
        assertEquals(about.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.tv_ac_about_app_name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_ac_about_version)).getText().length() > 0);
    }
}
