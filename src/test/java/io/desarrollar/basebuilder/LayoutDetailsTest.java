/*
 * Robolectric tests follow layouts from the home list into LayoutDetailsActivity and onward to
 * comments, favourites and uploads. Each test checks both the shown views and the Firestore
 * documents behind them. Static helpers chain the steps: home() starts the home screen, open()
 * hands over between screens in pause, start, stop order, details() builds the details intent with
 * a layout id and source screen, and signIn signs in through TestSupport with the screen's bound
 * LayoutService. doc() reads a document with getResult straight away, so it relies on the store
 * having answered. A class-wide remote config file sets the favourites limit to one and the
 * comment page size to two.
 */
package io.desarrollar.basebuilder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.desarrollar.basebuilder.ui.activity.BindServiceActivity;
import io.desarrollar.basebuilder.ui.activity.CommentsActivity;
import io.desarrollar.basebuilder.ui.activity.FavouritesActivity;
import io.desarrollar.basebuilder.ui.activity.LayoutDetailsActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.MyUploadsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Layout details, like/dislike, favourites, comments, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class LayoutDetailsTest {

    /**
     * Title of the stored layout th_war_15, used to find its card by text.
     */
    private static final String TH15 = "TH15 War Base Anti 3 Stars";
    /**
     * Created before the first test and deleted after the last.
     */
    private static File config;

    @BeforeClass
    public static void remoteConfig() throws Exception {
        // What the config server returns: one favourite allowed, comments two to a page.
        config = File.createTempFile("remote-config", ".json");
        // Both values are written as strings; the property is cleared in restore, so other test
        // classes do not see this config.
        Files.write(config.toPath(), "{\"maximum_allowed_favorite\":\"1\",\"maximum_comment_loads\":\"2\"}".getBytes());
        System.setProperty("basebuilder.remoteconfig.file", config.getPath());
    }

    @AfterClass
    public static void restore() {
        System.clearProperty("basebuilder.remoteconfig.file");
        config.delete();
    }

    /** Lays the list out and returns the row showing the given text in view id, or null. */
    static View row(RecyclerView list, int id, String text) {
        // An exact 1080 by 20000 px measure leaves room for every row, so rows a normal screen
        // would scroll away are also children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            // Returns the first row whose text matches exactly, or null if none does, so callers
            // that chain findViewById fail at once when the title is missing.
            if (tv != null && text.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The home list's card of a layout, laid out anew (the list rebinds after changes). */
    static View homeCard(ActivityController<MainActivity> home, String title) {
        // Only the Town Hall list is searched.
        return row((RecyclerView) home.get().findViewById(R.id.rv_fr_townhall_layouts), R.id.tv_li_layout_title, title);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the next screen as the system does: the old one pauses, the new one starts, the old one stops. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type, Intent intent) {
        from.pause();
        // The new screen is set up between the old one's pause and stop, as on a device.
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        TestSupport.idle();
        return next;
    }

    static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        return home;
    }

    static ActivityController<LayoutDetailsActivity> details(ActivityController<?> from, String id, String screen) {
        // The layout id and source screen travel as the extras EXTRA_LAYOUT_ID and
        // EXTRA_SOURCE_SCREEN; the test with no source screen shows that details cannot load
        // without the second.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayoutDetailsActivity.class)
                .putExtra("EXTRA_LAYOUT_ID", id).putExtra("EXTRA_SOURCE_SCREEN", screen);
        return open(from, LayoutDetailsActivity.class, intent);
    }

    static String signIn(ActivityController<? extends BindServiceActivity> screen) {
        // Returns the signed-in uid, which tests use to build user_data and user_profile paths.
        return TestSupport.signIn(screen.get().layoutService, "Ana Ruiz", "ana@example.com");
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static DocumentSnapshot doc(String path) {
        // getResult on a task that has not finished throws, so this works only where the store
        // answers at once.
        return FirebaseFirestore.getInstance().document(path).get().getResult();
    }

    @Test
    public void cardTapOpensDetailsWithCountsTagsAndPublishedTopComments() {
        ActivityController<MainActivity> home = home();
        // A tap on the card image starts details with an intent, which open() then builds into a
        // screen.
        homeCard(home, TH15).findViewById(R.id.fl_li_layout_image_container).performClick();
        LayoutDetailsActivity details = open(home, LayoutDetailsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).get();

        assertEquals(TH15, text(details, R.id.tv_ac_layout_details_title));
        assertEquals("Casa Fuerte", text(details, R.id.tv_ac_layout_details_owner));
        assertEquals("15", text(details, R.id.tv_ac_layout_details_level));
        // Stored counts for th_war_15: 41 favourites, 120 likes, 6 dislikes. The later tests start
        // from these, for example likes going to 121 and favourites to 42.
        assertEquals("41", text(details, R.id.tv_li_layout_favourite_count));
        assertEquals("120", text(details, R.id.tv_li_layout_like_count));
        assertEquals("6", text(details, R.id.tv_li_layout_dislike_count));
        assertEquals(3, ((LinearLayout) details.findViewById(R.id.ll_ac_layout_details_tag_container)).getChildCount());
        // first page of two published comments, newest first, with a divider between them
        LinearLayout comments = details.findViewById(R.id.ll_ac_layout_details_comment_container);
        // Three children: the two comments of the first page, from the page size of two, plus one
        // divider.
        assertEquals(3, comments.getChildCount());
        // The first child is the newest comment, c_th_war_15_1.
        assertEquals(doc("comments/c_th_war_15_1").getString("body"),
                ((TextView) comments.getChildAt(0).findViewById(R.id.tv_li_comment_body)).getText().toString());
        // not the author: no delete
        assertFalse(details.mToolbar.getMenu().findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void detailsWithoutASourceScreenStopAfterOneFailure() {
        home();
        // no source screen: nothing to look in, one failed request, the loading dialog goes away
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), LayoutDetailsActivity.class)
                .putExtra("EXTRA_LAYOUT_ID", "th_war_15");
        LayoutDetailsActivity details = Robolectric.buildActivity(LayoutDetailsActivity.class, bare).setup().get();
        TestSupport.idle();
        // After the single failed request the loading dialog is gone and the action buttons stay
        // hidden.
        assertFalse(details.proDialogLoading.isShowing());
        assertEquals(View.GONE, details.findViewById(R.id.rl_li_layout_button_container).getVisibility());
    }

    @Test
    public void likeOnCardThenDislikeOnDetailsMovesTheVoteAndTheCounts() {
        ActivityController<MainActivity> home = home();
        // Signed out, a like only shows the sign-in toast.
        homeCard(home, TH15).findViewById(R.id.iv_li_layout_like).performClick();
        assertEquals(home.get().getString(R.string.cbd_toast_signin_error_text), ShadowToast.getTextOfLatestToast());

        String uid = signIn(home);
        homeCard(home, TH15).findViewById(R.id.iv_li_layout_like).performClick();
        TestSupport.idle();
        // Once signed in, the like raises the count from 120 to 121 on the card.
        assertEquals("121", ((TextView) homeCard(home, TH15).findViewById(R.id.tv_li_layout_like_count)).getText().toString());

        homeCard(home, TH15).findViewById(R.id.fl_li_layout_image_container).performClick();
        LayoutDetailsActivity details = open(home, LayoutDetailsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).get();
        assertEquals("121", text(details, R.id.tv_li_layout_like_count));
        assertTrue(details.mAccount.isLiked("th_war_15"));
        // A dislike on a liked layout moves the vote: likes fall from 121 to 120, dislikes rise
        // from 6 to 7, and the id moves from liked_layouts to disliked_layouts.
        details.findViewById(R.id.iv_li_layout_dislike).performClick();
        TestSupport.idle();
        assertEquals("120", text(details, R.id.tv_li_layout_like_count));
        assertEquals("7", text(details, R.id.tv_li_layout_dislike_count));
        assertFalse(details.mAccount.isLiked("th_war_15"));
        assertTrue(details.mAccount.isDisliked("th_war_15"));
        DocumentSnapshot layout = doc("layouts/th_war_15");
        assertEquals(120L, (long) layout.getLong("rating_up_count"));
        assertEquals(7L, (long) layout.getLong("rating_down_count"));
        DocumentSnapshot data = doc("user_data/" + uid);
        assertEquals(Collections.emptyList(), data.get("liked_layouts"));
        assertEquals(Collections.singletonList("th_war_15"), data.get("disliked_layouts"));
    }

    @Test
    public void favouriteShowsOnFavouritesScreenAndSecondTapRemovesItAtTheLimit() {
        ActivityController<MainActivity> home = home();
        String uid = signIn(home);
        homeCard(home, TH15).findViewById(R.id.iv_li_layout_favourite).performClick();
        TestSupport.idle();
        // The favourite raises the count from 41 to 42 and uses up the limit of one.
        assertEquals("42", ((TextView) homeCard(home, TH15).findViewById(R.id.tv_li_layout_favourite_count)).getText().toString());

        // the limit (1) is reached: another layout is refused
        ActivityController<LayoutDetailsActivity> details = details(home, "th_legend_14", "TownHallScreen");
        details.get().findViewById(R.id.iv_li_layout_favourite).performClick();
        TestSupport.idle();
        // At the limit, th_legend_14 is refused with a toast, and its count stays at 25.
        assertEquals(details.get().getString(R.string.cbd_toast_max_allowed_favorite_text), ShadowToast.getTextOfLatestToast());
        assertEquals("25", text(details.get(), R.id.tv_li_layout_favourite_count));
        assertFalse(details.get().mAccount.isFavourite("th_legend_14"));

        shadowOf(home.get()).clickMenuItem(R.id.menu_favourites);
        // The menu click on home starts favourites, and open pauses and stops the details screen
        // that is in front.
        ActivityController<FavouritesActivity> favourites = open(details, FavouritesActivity.class,
                shadowOf(home.get()).getNextStartedActivity());
        RecyclerView list = favourites.get().findViewById(R.id.rv_ac_favourites);
        assertEquals(1, list.getAdapter().getItemCount());
        // at the limit, the tap on the favourite itself still removes it
        row(list, R.id.tv_li_layout_title, TH15).findViewById(R.id.iv_li_layout_favourite).performClick();
        TestSupport.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.tv_empty_layout).getVisibility());
        // The count returns from 42 to 41, and the user's favorite_layouts list is empty.
        assertEquals(41L, (long) doc("layouts/th_war_15").getLong("favorite_count"));
        assertEquals(Collections.emptyList(), doc("user_data/" + uid).get("favorite_layouts"));
    }

    @Test
    public void downloadMenuOpensTheLayoutDeepLink() {
        LayoutDetailsActivity details = details(home(), "th_war_15", "TownHallScreen").get();
        shadowOf(details).clickMenuItem(R.id.menu_download);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent's data is the layout document's deep_link field.
        assertEquals(doc("layouts/th_war_15").getString("deep_link"), intent.getDataString());
    }

    @Test
    public void commentsScreenLoadsMoreAndPostsAfterAskingTheVillageName() {
        ActivityController<LayoutDetailsActivity> details = details(home(), "th_war_15", "TownHallScreen");
        String uid = signIn(details);
        // Tapping the bottom container starts the comments screen.
        details.get().findViewById(R.id.ll_ac_layout_details_bottom_container).performClick();
        ActivityController<CommentsActivity> controller = open(details, CommentsActivity.class,
                shadowOf(details.get()).getNextStartedActivity());
        CommentsActivity comments = controller.get();
        RecyclerView list = comments.findViewById(R.id.rv_ac_comments);
        assertEquals(2, list.getAdapter().getItemCount());
        comments.findViewById(R.id.btn_ac_comments_load_more).performClick();
        TestSupport.idle();
        // The first page holds two comments, and Load more adds one more, making three.
        assertEquals(3, list.getAdapter().getItemCount());

        comments.findViewById(R.id.btn_ac_comments_post).performClick();
        // An empty body is refused with a toast before anything else happens.
        assertEquals(comments.getString(R.string.cbd_toast_comment_empty_error_text), ShadowToast.getTextOfLatestToast());

        ((EditText) comments.findViewById(R.id.et_ac_comments_body)).setText("Held against my clan's war");
        comments.findViewById(R.id.btn_ac_comments_post).performClick();
        // no village name yet: the profile dialog comes first, and an empty one is refused
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(comments.getString(R.string.cbd_toast_village_name_not_found_error_text), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
        comments.findViewById(R.id.btn_ac_comments_post).performClick();
        MaterialDialog dialog = dialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_village_name)).setText("Ana's Keep");
        // With a name given, the comment is posted: the list grows to four, the row shows the
        // name, the profile stores it and the input is cleared.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();

        assertEquals(4, list.getAdapter().getItemCount());
        View posted = row(list, R.id.tv_li_comment_body, "Held against my clan's war");
        assertNotNull(posted);
        assertEquals("Ana's Keep", ((TextView) posted.findViewById(R.id.tv_li_comment_name)).getText().toString());
        assertEquals("Ana's Keep", doc("user_profile/" + uid).getString("village_name"));
        assertEquals("", ((EditText) comments.findViewById(R.id.et_ac_comments_body)).getText().toString());
    }

    @Test
    public void emptyReportReasonIsRefusedAndARealOneIsStored() {
        ActivityController<LayoutDetailsActivity> controller = details(home(), "th_war_15", "TownHallScreen");
        LayoutDetailsActivity details = controller.get();
        shadowOf(details).clickMenuItem(R.id.menu_report);
        // Signed out, the report item only shows the sign-in toast.
        assertEquals(details.getString(R.string.cbd_toast_signin_error_text), ShadowToast.getTextOfLatestToast());

        String uid = signIn(controller);
        shadowOf(details).clickMenuItem(R.id.menu_report);
        // An empty reason is refused, and the reports collection stays empty.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(details.getString(R.string.cbd_toast_report_layout_reason_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseFirestore.getInstance().collection("reports").get().getResult().getDocuments().isEmpty());

        shadowOf(details).clickMenuItem(R.id.menu_report);
        MaterialDialog dialog = dialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_report_reason)).setText("  Copied from my clan mate  ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(details.getString(R.string.cbd_toast_report_layout_success_text), ShadowToast.getTextOfLatestToast());
        List<DocumentSnapshot> reports = FirebaseFirestore.getInstance().collection("reports").get().getResult().getDocuments();
        assertEquals(1, reports.size());
        // The report stores the trimmed reason, the layout id and the reporter's uid.
        assertEquals("Copied from my clan mate", reports.get(0).getString("reason"));
        assertEquals("th_war_15", reports.get(0).getString("layout_id"));
        assertEquals(uid, reports.get(0).getString("reported_by"));
    }

    @Test
    public void deletingOwnLayoutRemovesItFromMyUploads() {
        ActivityController<MainActivity> home = home();
        String uid = signIn(home);
        // the user's own published layout
        Map<String, Object> author = new HashMap<>();
        author.put("uid", uid);
        author.put("name", "Ana Ruiz");
        // A copy of th_war_12 with this user as author and a new title, saved as ana_12.
        Map<String, Object> layout = new HashMap<>(doc("layouts/th_war_12").getData());
        layout.put("author", author);
        layout.put("title", "Ana's TH12");
        FirebaseFirestore.getInstance().document("layouts/ana_12").set(layout);
        Map<String, Object> data = new HashMap<>();
        data.put("uploaded_layouts", Arrays.asList("ana_12"));
        // merge adds uploaded_layouts without replacing the rest of the user's data document.
        FirebaseFirestore.getInstance().document("user_data/" + uid).set(data, SetOptions.merge());
        // Signing in again after the writes is followed by a uploads screen that lists ana_12.
        signIn(home);

        shadowOf(home.get()).clickMenuItem(R.id.menu_my_uploads);
        ActivityController<MyUploadsActivity> uploads = open(home, MyUploadsActivity.class,
                shadowOf(home.get()).getNextStartedActivity());
        RecyclerView list = uploads.get().findViewById(R.id.rv_ac_my_uploads);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, R.id.tv_li_layout_title, "Ana's TH12").findViewById(R.id.fl_li_layout_image_container).performClick();
        Intent toDetails = shadowOf(uploads.get()).getNextStartedActivity();
        ActivityController<LayoutDetailsActivity> details = open(uploads, LayoutDetailsActivity.class, toDetails);
        // Delete shows only for the layout's author.
        assertTrue(details.get().mToolbar.getMenu().findItem(R.id.menu_delete).isVisible());

        shadowOf(details.get()).clickMenuItem(R.id.menu_delete);
        // Confirming the delete finishes details with RESULT_OK.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(details.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details.get()).getResultCode());

        details.pause();
        // The result is delivered to uploads as the system would, and its restart reloads the
        // list.
        shadowOf(uploads.get()).receiveResult(toDetails, Activity.RESULT_OK, new Intent());
        uploads.restart().resume();
        TestSupport.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, uploads.get().findViewById(R.id.tv_empty_layout).getVisibility());
        // The layout is kept with status user_deleted, and its id is removed from
        // uploaded_layouts.
        assertEquals("user_deleted", doc("layouts/ana_12").getString("status"));
        assertEquals(Collections.emptyList(), doc("user_data/" + uid).get("uploaded_layouts"));
    }
}
