/*
 * Walks the post-layout screen from end to end under Robolectric with native graphics. The main
 * test picks and crops a gallery image, pastes and checks a link, types tags into a chip field and
 * fills the missing village name. It then uploads and checks My uploads, the Firestore document
 * and the stored image size. A second test feeds bad input one field at a time and expects a toast
 * each time with nothing uploaded. A third checks that the three intro showcases run once and that
 * the instructions screen opens. postScreen signs a user in and opens the screen from home's post
 * button, and pickAndCropImage supplies the image that the upload needs.
 */
package io.desarrollar.basebuilder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hootsuite.nachos.NachoTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import co.mobiwise.materialintro.view.MaterialIntroView;
import io.desarrollar.basebuilder.ui.activity.CropLayoutActivity;
import io.desarrollar.basebuilder.ui.activity.InstructionActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.MyUploadsActivity;
import io.desarrollar.basebuilder.ui.activity.PostLayoutActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting a layout, My uploads, instructions and intro showcases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostLayoutTest {

    /**
     * A link whose id begins with TH12; the link field reports it as "Valid: TownHall 12", and the
     * uploaded document gets hall_type th and level 12.
     */
    private static final String LINK = "https://link.clashofclans.com/en?action=OpenLayout&id=TH12%3AHV%3AAAAAGwAAAAGm8QKc0rXy4w";

    /**
     * Set by postScreen and used later to open My uploads from the home menu.
     */
    private ActivityController<MainActivity> home;

    /** Home, a signed-in user without a village name, then the post button. */
    private ActivityController<PostLayoutActivity> postScreen() {
        home = LayoutDetailsTest.home();
        TestSupport.signIn(home.get().layoutService, "Ana Ruiz", "ana@example.com");
        home.get().findViewById(R.id.fab_post_layout).performClick();
        // The post screen is built from the intent that the post button recorded on home.
        return LayoutDetailsTest.open(home, PostLayoutActivity.class, shadowOf(home.get()).getNextStartedActivity());
    }

    /** Pick base: the permission request is granted, the gallery returns a picture, the crop screen crops it. */
    private static void pickAndCropImage(PostLayoutActivity post) throws Exception {
        post.findViewById(R.id.fl_pick_base).performClick();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The pick asks for both read and write storage permissions in one request.
        assertEquals(Arrays.asList(permissions), Arrays.asList(shadowOf(post).getLastRequestedPermission().requestedPermissions));
        shadowOf(post.getApplication()).grantPermissions(permissions);
        // Robolectric does not answer permission requests itself, so the grant is recorded on the
        // application and the result is delivered by hand with both granted.
        post.onRequestPermissionsResult(PostLayoutActivity.REQUEST_CODE_EXTERNAL_STORAGE, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        // The gallery pick uses request code 100; its result is fed back through receiveResult
        // below.
        assertEquals(100, pick.requestCode);

        File picture = new File(post.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 1600x800 picture is 2:1, wider than 16:9, so the crop has to trim its sides.
            Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult toCrop = shadowOf(post).getNextStartedActivityForResult();
        // The picked picture goes straight on to the crop screen with request code 203.
        assertEquals(203, toCrop.requestCode);

        CropLayoutActivity crop = Robolectric.buildActivity(CropLayoutActivity.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.btn_ac_crop_layout_done).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent are handed back to the post screen, which then
        // shows the remove-image button.
        shadowOf(post).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(View.VISIBLE, post.findViewById(R.id.fl_delete_base).getVisibility());
    }

    /**
     * Clears the chips and then appends the typed text; a trailing ";" turns the text before it
     * into a chip, as "War;" becomes the chip War.
     */
    private static void fill(PostLayoutActivity post, String link, String title, String typedTags) {
        ((EditText) post.findViewById(R.id.et_post_layout_link)).setText(link);
        ((EditText) post.findViewById(R.id.et_post_layout_title)).setText(title);
        NachoTextView tags = post.findViewById(R.id.et_post_layout_tags);
        tags.setText("");
        tags.append(typedTags);
    }

    /**
     * Counts every document in layouts; compared before and after a post to see whether anything
     * was uploaded.
     */
    private static int layoutCount() {
        return FirebaseFirestore.getInstance().collection("layouts").get().getResult().getDocuments().size();
    }

    @Test
    public void pickedCroppedImageWithLinkTitleAndTwoTagsUploadsAndShowsInMyUploads() throws Exception {
        ActivityController<PostLayoutActivity> controller = postScreen();
        PostLayoutActivity post = controller.get();
        // the remove-image button shows only once an image is picked
        assertFalse(post.findViewById(R.id.fl_delete_base).isShown());
        pickAndCropImage(post);
        assertTrue(post.findViewById(R.id.fl_delete_base).isShown());

        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        // The paste button copies the clipboard link into the field, which checks it at once and
        // shows the result as helper text.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK));
        post.findViewById(R.id.fl_post_layout_paste_btn_container).performClick();
        MaterialEditText link = post.findViewById(R.id.et_post_layout_link);
        assertEquals(LINK, link.getText().toString());
        assertEquals("Valid: TownHall 12", link.getHelperText());
        ((EditText) post.findViewById(R.id.et_post_layout_title)).setText("Ana's CWL base");
        NachoTextView tags = post.findViewById(R.id.et_post_layout_tags);
        tags.append("War;");
        // "CW" offers the CWL suggestion; picking it makes the chip
        tags.requestFocus();
        tags.append("CW");
        // the filter runs on its own thread; the test window has no focus, so the list is shown by hand
        for (int i = 0; i < 50 && tags.getAdapter().getCount() != 1; i++) {
            SystemClock.sleep(20);
            TestSupport.idle();
        }
        assertEquals("CWL", tags.getAdapter().getItem(0));
        tags.showDropDown();
        // The drop-down is the latest popup window and its content is a ListView; clicking item 0
        // replaces the typed "CW" with a CWL chip.
        ListView suggestions = (ListView) shadowOf(post.getApplication()).getLatestPopupWindow().getContentView();
        suggestions.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("War", "CWL"), tags.getChipValues());

        int before = layoutCount();
        post.findViewById(R.id.btn_ac_post_layout_post).performClick();
        // no village name in the profile: asked first
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_village_name)).setText("Ana's Keep");
        // The positive button keeps the entered name and carries on with the upload.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();

        // the progress dialog was shown for the upload and is gone; the success dialog is up
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Of the shown dialogs, the second to last is the upload progress and the last is the
        // success dialog; the link field is emptied after the success.
        MaterialDialog progress = (MaterialDialog) shown.get(shown.size() - 2);
        assertEquals(post.getString(R.string.cbd_pro_dialog_upload_layout_title), progress.getTitleView().getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(post.getString(R.string.cbd_dialog_upload_success_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals("", link.getText().toString());
        assertEquals(before + 1, layoutCount());

        post.onBackPressed();
        // Going back hands RESULT_OK to the screen that opened the post screen.
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        shadowOf(home.get()).clickMenuItem(R.id.menu_my_uploads);
        MyUploadsActivity uploads = LayoutDetailsTest.open(controller, MyUploadsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).get();
        RecyclerView list = uploads.findViewById(R.id.rv_ac_my_uploads);
        View card = LayoutDetailsTest.row(list, R.id.tv_li_layout_title, "Ana's CWL base");
        assertNotNull(card);
        assertEquals("Ana's Keep", ((TextView) card.findViewById(R.id.tv_li_layout_author_name)).getText().toString());
        LinearLayout cardTags = card.findViewById(R.id.ll_li_layout_tags);
        assertEquals(2, cardTags.getChildCount());
        assertEquals("War", ((TextView) cardTags.getChildAt(0)).getText().toString());
        assertEquals("CWL", ((TextView) cardTags.getChildAt(1)).getText().toString());

        // The first uploaded layout is taken as the one just posted, and its Firestore document is
        // read directly.
        String id = uploads.mLayoutManager.getUploadedLayouts().get(0).getId();
        DocumentSnapshot doc = LayoutDetailsTest.doc("layouts/" + id);
        assertEquals("user_submitted", doc.getString("status"));
        assertEquals("th", doc.getString("hall_type"));
        assertEquals(12L, (long) doc.getLong("level"));
        assertEquals(Arrays.asList("War", "CWL"), doc.get("tags"));
        // The document's author uid is the signed-in account's uid.
        assertEquals(uploads.mAccount.getFbUID(), doc.getString("author.uid"));
        // the stored image is the 16:9 middle of the 1600x800 picture
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(doc.getString("image_url")).getPath(), bounds);
        assertEquals(1422, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
        // The name entered in the dialog is also saved to user_profile/<uid>.
        assertEquals("Ana's Keep", LayoutDetailsTest.doc("user_profile/" + uploads.mAccount.getFbUID()).getString("village_name"));
    }

    @Test
    public void badLinkEmptyTitleNoTagOrRemovedImageIsRefusedAndNothingIsUploaded() throws Exception {
        PostLayoutActivity post = postScreen().get();
        pickAndCropImage(post);
        MaterialEditText link = post.findViewById(R.id.et_post_layout_link);
        int before = layoutCount();

        // An empty title is refused first, with its own toast.
        fill(post, LINK, "", "War;");
        post.findViewById(R.id.btn_ac_post_layout_post).performClick();
        assertEquals(post.getString(R.string.cbd_toast_layout_title_not_found_error_text), ShadowToast.getTextOfLatestToast());

        // The first link has another host and the second has no id; the field shows the "Invalid"
        // error as soon as the text is set, before post is tapped.
        for (String bad : new String[]{"https://example.com/en?action=OpenLayout&id=TH12%3AHV%3AAAAA",
                "https://link.clashofclans.com/en?action=OpenLayout"}) {
            fill(post, bad, "My base", "War;");
            assertEquals("Invalid", link.getError().toString());
            post.findViewById(R.id.btn_ac_post_layout_post).performClick();
            assertEquals(post.getString(R.string.cbd_toast_layout_link_not_valid_error_text), ShadowToast.getTextOfLatestToast());
        }
        // The clear button empties the link field and removes its error.
        post.findViewById(R.id.fl_post_layout_clear_btn_container).performClick();
        assertEquals("", link.getText().toString());
        assertNull(link.getError());

        fill(post, LINK, "My base", "");
        post.findViewById(R.id.btn_ac_post_layout_post).performClick();
        assertEquals(post.getString(R.string.cbd_toast_layout_tags_not_found_error_text), ShadowToast.getTextOfLatestToast());
        // No dialog was shown during any of these refusals, so no upload was started.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // everything but the image, removed after the tries above: the service refuses the upload
        post.findViewById(R.id.fl_delete_base).performClick();
        // The village name is set directly so the name dialog does not come between the tap and
        // the upload.
        post.mAccount.getProfile().setVillageName("Ana's Keep");
        fill(post, LINK, "My base", "War;");
        post.findViewById(R.id.btn_ac_post_layout_post).performClick();
        TestSupport.idle();
        assertEquals(post.getString(R.string.cbd_toast_layout_post_failed_text), ShadowToast.getTextOfLatestToast());
        assertEquals(before, layoutCount());
        // The upload fails with the post-failed toast, the layout count is unchanged and no
        // firebase-storage directory is created in the app files.
        assertFalse(new File(post.getFilesDir(), "firebase-storage").exists());
    }

    /** The intro overlay on the screen, or null. */
    private static MaterialIntroView intro(Activity activity) {
        // Idles the main looper 500 ms so an overlay shown after a delay is attached; only direct
        // children of the decor view are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialIntroView) {
                return (MaterialIntroView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void introShowcasesRunOnceAndInstructionsOpenFromTheMenu() {
        ActivityController<PostLayoutActivity> controller = postScreen();
        PostLayoutActivity post = controller.get();
        // instructions, then pick base, then paste link; each tap leads to the next
        for (int step = 0; step < 3; step++) {
            MaterialIntroView intro = intro(post);
            assertNotNull("intro step " + step, intro);
            intro.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNull(intro.getParent());
        }
        assertNull(intro(post));
        List<String> shown = Arrays.asList("intro_post_layout_instructions", "intro_post_layout_pick_base", "intro_post_layout_paste_link");
        for (String id : shown) {
            // Each showcase id is saved as true in material_intro_preferences, which is why a new
            // post screen built from the same intent shows no overlay.
            assertTrue(id, post.getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE).getBoolean(id, false));
        }
        PostLayoutActivity again = Robolectric.buildActivity(PostLayoutActivity.class, post.getIntent()).setup().get();
        assertNull(intro(again));

        shadowOf(post).clickMenuItem(R.id.menu_instructions);
        Intent intent = shadowOf(post).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), intent.getComponent().getClassName());
        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class, intent).setup().get();
        // The app's label comes from the package manager, and the third instruction text must
        // contain it.
        String label = post.getApplicationInfo().loadLabel(post.getPackageManager()).toString();
        assertTrue(((TextView) instructions.findViewById(R.id.tv_post_instruction_3)).getText().toString().contains(label));
        // The close icon finishes the instructions screen.
        instructions.findViewById(R.id.iv_close_screen).performClick();
        assertTrue(instructions.isFinishing());
    }
}
