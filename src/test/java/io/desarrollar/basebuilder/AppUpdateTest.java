/*
 * Tests the update prompt that the home screen shows when the served config raises the version
 * code. Before any test runs, the class points the shared config property at a file holding only
 * version 2, and afterwards it puts back the previous value. It borrows its launch, dialog-lookup
 * and push helpers from ConfigAdsTest. One test follows the soft reminder across launches and then
 * its web fallback. The other test pushes a forced upgrade and checks that the prompt cannot be
 * dismissed without leaving the app.
 */
package io.desarrollar.basebuilder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.ui.activity.MainActivity;

import static io.desarrollar.basebuilder.ConfigAdsTest.CONFIG_SETTING;
import static io.desarrollar.basebuilder.ConfigAdsTest.dialogsTitled;
import static io.desarrollar.basebuilder.ConfigAdsTest.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The config server raises app_version_code above the app's versionCode (1), so the
 * home screen asks for an update; app_force_upgrade makes it the forced one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Holds the value the property had before this class replaced it, possibly null, so that
     * restoreConfig can clear it or put it back.
     */
    private static String previousConfig;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serveConfig() throws Exception {
        previousConfig = System.getProperty(CONFIG_SETTING);
        System.setProperty(CONFIG_SETTING, ConfigAdsTest.writeConfig("{\"app_version_code\": \"2\"}"));
    }

    @AfterClass
    public static void restoreConfig() {
        // A null previous value goes through setConfig, which clears the property, because
        // System.setProperty rejects a null value.
        ConfigAdsTest.setConfig(previousConfig);
    }

    /**
     * The soft reminder labels this button Later, while the forced prompt labels it Cancel.
     */
    private String negativeText(MaterialDialog dialog) {
        return dialog.getActionButton(DialogAction.NEGATIVE).getText().toString();
    }

    @Test
    public void updateReminderOnFirstLaunchThenLaterThenDaily() {
        launchHome();
        // The shown-dialog list keeps dialogs from every launch in this test, including dismissed
        // ones, so the count below checks that no launch added a second prompt.
        List<MaterialDialog> shown = dialogsTitled(R.string.cbd_dialog_app_update_title);
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.cbd_btn_text_later), negativeText(shown.get(0)));
        shown.get(0).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(shown.get(0).isShowing());

        launchHome();
        // Right after Later, a new launch adds no prompt: the count is still 1.
        assertEquals(1, dialogsTitled(R.string.cbd_dialog_app_update_title).size());

        // Both stored values the reminder depends on are written directly, instead of launching
        // five times and waiting a real day.
        PreferenceBackend.storeIntValueTo(app, "app_update_launch_count", 5);
        // 25 hours keeps the stored date more than a full day in the past.
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        PreferenceBackend.storeLongValueTo(app, "app_update_first_launch_date", dayAgo);
        launchHome();
        shown = dialogsTitled(R.string.cbd_dialog_app_update_title);
        assertEquals(2, shown.size());
        assertTrue(shown.get(1).isShowing());
        // Showing the reminder again moves the stored first-launch date forward to the present.
        assertTrue(PreferenceBackend.getLongValueOf(app, "app_update_first_launch_date", 0) > dayAgo);

        // a device with a browser and no store app: Update opens the store's web page
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=io.desarrollar.basebuilder");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), appFor("browser"));
        // checkActivities makes starting an intent that no app resolves fail as it would on a
        // device. The market link therefore has no handler here, and only the browser's web URL
        // does.
        shadowOf((Application) app).checkActivities(true);
        shown.get(1).getActionButton(DialogAction.POSITIVE).performClick();
        // The last activity started must be the web page, not the market URI.
        assertEquals(web, shadowOf((Application) app).getNextStartedActivity().getData());
    }

    /** What the package manager lists for an app that opens an intent. */
    static ResolveInfo appFor(String packageName) {
        // For appFor("browser") this gives an activity named browser.Main in the package browser.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void forcedUpgradeKeepsAskingUntilCancelCloses() throws Exception {
        // pushNewConfig restores the class-level file afterwards; what the app sees comes from the
        // fetch this push triggered.
        ConfigAdsTest.pushNewConfig("{\"app_version_code\": \"2\", \"app_force_upgrade\": \"true\"}");
        MainActivity home = launchHome();
        MaterialDialog forced = dialogsTitled(R.string.cbd_dialog_app_update_title).get(0);
        assertEquals(app.getString(R.string.cbd_btn_text_cancel), negativeText(forced));
        // A non-cancelable dialog cannot be closed with back or an outside touch.
        assertFalse(shadowOf(forced).isCancelable());

        forced.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Uri.parse("market://details?id=io.desarrollar.basebuilder"),
                shadowOf(home).getNextStartedActivity().getData());
        // Opening the store leaves the forced prompt on screen, so the user cannot get past it by
        // returning to the app.
        assertTrue(forced.isShowing());

        forced.getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel on the forced prompt closes the home screen itself.
        assertTrue(home.isFinishing());
    }
}
