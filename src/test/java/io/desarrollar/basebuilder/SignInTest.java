package io.desarrollar.basebuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInStandInActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.desarrollar.basebuilder.ui.activity.LoginActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with Google or Facebook from the home menu, sign out, profile. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity home;

    @Before
    public void setUp() {
        // The sign-in flow returns this name and email; assertSignedIn expects both values back.
        System.setProperty("basebuilder.signin.name", "Ada Player");
        System.setProperty("basebuilder.signin.email", "ada@example.com");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        // Cleared after every test, including the one that changes the email, so later tests in
        // the JVM start without them.
        System.clearProperty("basebuilder.signin.name");
        System.clearProperty("basebuilder.signin.email");
    }

    /** Starts the activity the given one asked for, checking its class. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Takes the oldest unread intent that from started, so calls must follow the order of
        // navigation; with none left the intent is null and getComponent throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Opens the stand-in sign-in screen LoginActivity asked for, taps its button, hands the result back. */
    private void signInOnStandInScreen(LoginActivity login) {
        // The provider button starts the sign-in screen for a result; the request keeps the intent
        // so the result can be handed back against it.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInStandInActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity standIn = Robolectric.buildActivity(SignInStandInActivity.class, request.intent).setup().get();
        // Presses the first Button found depth-first under the content view; that click sets the
        // result code and intent read next.
        findButton(standIn.findViewById(android.R.id.content)).performClick();
        shadowOf(login).receiveResult(request.intent, shadowOf(standIn).getResultCode(),
                shadowOf(standIn).getResultIntent());
        TestSupport.idle();
    }

    /**
     * Depth-first search: returns the view itself if it is a Button, otherwise the first Button
     * among its children in child order, or null when there is none. The instanceof test sits in
     * the loop condition, so a view that is not a ViewGroup skips the loop and yields null.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private LoginActivity openLogin() {
        // While signed out this item leads to LoginActivity; once signed in it leads to
        // ProfileActivity, which openProfile relies on.
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        return open(home, LoginActivity.class);
    }

    private void assertSignedIn(LoginActivity login) {
        // Success means LoginActivity set RESULT_OK and is finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // The FirebaseAuth uid must equal the account's fbUID, and the same uid keys both
        // Firestore documents.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, home.layoutService.getAccount().getFbUID());
        assertEquals("Ada Player", home.layoutService.getAccount().getName());
        // getResult on an unfinished task throws IllegalStateException, so the write and the read
        // must already be complete at this point.
        DocumentSnapshot user = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
        assertEquals("ada@example.com", user.getString("email"));
        assertNotNull(FirebaseFirestore.getInstance().collection("user_profile").document(uid).get().getResult().getData());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_sign_out).isVisible());
        assertEquals(home.getString(R.string.cbd_menu_profile), menu.findItem(R.id.menu_profile).getTitle().toString());
    }

    @Test
    public void googleSignInFromLoginScreen() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_google_sign_in).performClick();
        signInOnStandInScreen(login);
        assertSignedIn(login);
    }

    @Test
    public void googleSignInLeftWithoutAccountShowsErrorAndStaysSignedOut() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_google_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data is what leaving the sign-in screen without picking an
        // account sends back.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(login.getString(R.string.cbd_toast_text_google_signing_error), ShadowToast.getTextOfLatestToast());
        // Login stays open after the error toast so the user can try again.
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(TextUtils.isEmpty(home.layoutService.getAccount().getFbUID()));
    }

    @Test
    public void facebookSignInFromLoginScreen() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_facebook_sign_in).performClick();
        signInOnStandInScreen(login);
        assertSignedIn(login);
    }

    @Test
    public void seededUserFindsTheirProfileThenSignsOutAndFindsItAgainWithFacebook() {
        // This email selects an account whose profile already exists in Firestore, with a village
        // name and an uploaded layout.
        System.setProperty("basebuilder.signin.email", "tomas.vega@example.com");
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_google_sign_in).performClick();
        signInOnStandInScreen(login);
        assertEquals("Los Halcones", home.layoutService.getAccount().getProfile().getVillageName());
        assertTrue(home.layoutService.getAccount().isUploaded("th_legend_14"));

        shadowOf(home).clickMenuItem(R.id.menu_sign_out);
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(TextUtils.isEmpty(home.layoutService.getAccount().getFbUID()));
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_sign_out).isVisible());
        assertEquals(home.getString(R.string.cbd_menu_sign_in), menu.findItem(R.id.menu_profile).getTitle().toString());
        // Sign-out clears the locally held profile too, not only the uid.
        assertTrue(TextUtils.isEmpty(home.layoutService.getAccount().getProfile().getVillageName()));

        login = openLogin();
        login.findViewById(R.id.btn_facebook_sign_in).performClick();
        signInOnStandInScreen(login);
        // With Facebook the fbUID comes from the email with its dots and at sign turned into
        // hyphens, and the same stored profile is found under it.
        assertEquals("tomas-vega-example-com", home.layoutService.getAccount().getFbUID());
        assertEquals("Los Halcones", home.layoutService.getAccount().getProfile().getVillageName());
    }

    private ProfileActivity openProfile() {
        // Signing in through TestSupport skips the login screen, so the profile item now starts
        // ProfileActivity.
        TestSupport.signIn(home.layoutService, "Ada Player", "ada@example.com");
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        return open(home, ProfileActivity.class);
    }

    /**
     * Clicks the edit container, takes the dialog it showed and types text into its input; callers
     * press or inspect the positive button themselves.
     */
    private static MaterialDialog editDialog(Activity activity, int button, String text) {
        activity.findViewById(button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        return dialog;
    }

    /**
     * Reads one field of the user_profile document; the task must already be complete, as in
     * assertSignedIn.
     */
    private static String profileField(String uid, String field) {
        return FirebaseFirestore.getInstance().collection("user_profile").document(uid).get().getResult().getString(field);
    }

    @Test
    public void profileShowsAccountAndSavesVillageName() {
        ProfileActivity profile = openProfile();
        assertEquals("Ada Player", ((TextView) profile.findViewById(R.id.tv_ac_profile_name)).getText().toString());
        assertEquals("ada@example.com", ((TextView) profile.findViewById(R.id.tv_ac_profile_email)).getText().toString());
        // The positive button saves the typed name as the village name, checked in Firestore and
        // on screen.
        editDialog(profile, R.id.fl_ac_profile_name_btn_container, "Ada's Village")
                .getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        String uid = home.layoutService.getAccount().getFbUID();
        assertEquals("Ada's Village", profileField(uid, "village_name"));
        assertEquals("Ada's Village", ((TextView) profile.findViewById(R.id.tv_ac_profile_village_name)).getText().toString());
    }

    @Test
    public void editButtonsTappedBeforeTheServiceConnectsWaitForIt() {
        TestSupport.signIn(home.layoutService, "Ada Player", "ada@example.com");
        // Built with only create and start, without setup, so the profile screen starts before
        // pending work has run.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).create().start().get();
        Dialog before = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.fl_ac_profile_name_btn_container).performClick();
        profile.findViewById(R.id.fl_ac_profile_tag_btn_container).performClick();
        // Neither early click opened a dialog: the latest dialog is still the one from before.
        assertSame(before, ShadowDialog.getLatestDialog());
        TestSupport.idle();
        profile.findViewById(R.id.fl_ac_profile_name_btn_container).performClick();
        // After the idle the same button does open a new dialog.
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playerTagOfThreeCharactersIsRefusedAndValidOneSaved() {
        ProfileActivity profile = openProfile();
        String uid = home.layoutService.getAccount().getFbUID();
        // "#AB", a hash and two characters, leaves the positive button disabled, while "#PQR2Y"
        // enables it; the check runs as the text changes, before any press.
        MaterialDialog dialog = editDialog(profile, R.id.fl_ac_profile_tag_btn_container, "#AB");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("#PQR2Y");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        // The saved tag keeps its leading hash both in Firestore and on the profile screen.
        assertEquals("#PQR2Y", profileField(uid, "player_tag"));
        assertEquals("#PQR2Y", ((TextView) profile.findViewById(R.id.tv_ac_profile_player_tag)).getText().toString());
    }
}
