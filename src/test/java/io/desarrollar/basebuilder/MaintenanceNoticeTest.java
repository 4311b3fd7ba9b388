/*
 * Replaces the Firestore seed with a file that marks the service as not live, then checks that
 * tapping each sign-in button on the login screen shows the maintenance dialog and starts no
 * activity. The seed path is swapped through a system property before any test in the class and
 * put back after the last one, so other test classes keep the default seed.
 */
package io.desarrollar.basebuilder;

import android.app.Dialog;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.desarrollar.basebuilder.ui.activity.LoginActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** While server_status/service_status says not live, both sign-in buttons show the notice. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceNoticeTest {

    /**
     * The seed path in effect before this class ran, put back by restoreSeed.
     */
    private static String defaultSeed;

    @BeforeClass
    public static void seedServiceDown() throws Exception {
        defaultSeed = System.getProperty("basebuilder.firestore.seed");
        // A temporary seed file that the JVM deletes on exit; it holds only
        // server_status/service_status with is_live false.
        File seed = File.createTempFile("seed-down", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), "{\"server_status\": {\"service_status\": {\"is_live\": false, \"service_returns_at\": 0}}}"
                .getBytes(StandardCharsets.UTF_8));
        // Set in @BeforeClass so the property is in place before the first activity of this class
        // is built.
        System.setProperty("basebuilder.firestore.seed", seed.getAbsolutePath());
    }

    @AfterClass
    public static void restoreSeed() {
        System.setProperty("basebuilder.firestore.seed", defaultSeed);
    }

    @Test
    public void signInIsRefusedWithTheNotice() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        // The profile menu item leads to the login screen, opened through SignInTest.open.
        LoginActivity login = SignInTest.open(home, LoginActivity.class);
        String notice = login.getString(R.string.cbd_dialog_text_app_maintenance_break_title);
        // Both buttons go through the same steps. Each dialog is dismissed so that getLatestDialog
        // refers to the next one, and no activity may have been started after either tap.
        for (int button : new int[]{R.id.btn_google_sign_in, R.id.btn_facebook_sign_in}) {
            login.findViewById(button).performClick();
            TestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(notice, ((MaterialDialog) dialog).getTitleView().getText().toString());
            dialog.dismiss();
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
