/*
 * Tests the floating window that shows a picked base image over other apps. An image is picked on
 * the own layout screen and the window is started from the menu. The resulting service intents are
 * pulled from the application's started-service queue and delivered by hand to a single
 * FloatingWindowService instance, held in the window field, so later commands reach the same
 * running window. The tests cover the saved transparency level, the window's controller buttons
 * and notifications, the overlay and storage permission steps, and updates sent to a running
 * window from other screens.
 */
package io.desarrollar.basebuilder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.service.FloatingWindowService;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.OwnLayoutActivity;
import io.desarrollar.basebuilder.ui.activity.SettingsActivity;
import wei.mark.standout.ui.Window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Floating window over the game: own layout screen -> FloatingWindowService. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    private Application app;
    /**
     * Created on the first deliver and reused, so hide, reopen, close and update commands all act
     * on the same service and its windows.
     */
    private ServiceController<FloatingWindowService> window;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Transparency level 6 shows the image at alpha 0.4. The tests below imply alpha is 1 -
        // level / 10: 7 gives 0.3, 9 gives 0.1.
        PreferenceBackend.storeIntValueTo(app, "transparency_level", 6);
    }

    @After
    public void tearDown() {
        // the host ends a service it started: RUNNING is static and outlives the test
        if (window != null) {
            // Destroying the controller's service ends the window, so the static RUNNING flag does
            // not leak into the next test.
            window.destroy();
        }
    }

    /** Home menu -> own layout screen -> pick an image of 37 x 23 pixels. */
    private OwnLayoutActivity openOwnLayoutWithPickedImage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The own layout screen is reached through the home menu, which checks the menu wiring as
        // well.
        shadowOf(home).clickMenuItem(R.id.menu_own_layout);
        Intent next = shadowOf(home).getNextStartedActivity();
        OwnLayoutActivity own = Robolectric.buildActivity(OwnLayoutActivity.class, next).setup().get();

        own.findViewById(R.id.btn_ac_own_layout_select_image).performClick();
        Intent pick = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The image is written to the app's cache directory, which needs no storage permission,
        // unlike the /sdcard path in the last test.
        File image = new File(app.getCacheDir(), "my_base.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Odd dimensions such as 37 x 23 make it easy to tell the picked image apart from any
            // default.
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(own).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The instruction text is hidden once a picked image is being previewed.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.tv_instruction_own_layout).getVisibility());
        return own;
    }

    /** The next Intent the app started for FloatingWindowService (the screens also start LayoutService). */
    private Intent nextWindowIntent() {
        Intent started;
        do {
            // getNextStartedService removes each intent it returns, so skipped intents are gone;
            // when the queue holds no matching intent the result is null.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !FloatingWindowService.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** Runs the service as the host would for the Intent the app started. */
    private FloatingWindowService deliver(Intent started) {
        if (window == null) {
            // The first intent is also used to build the service; the same intent is then
            // delivered again through startCommand below.
            window = Robolectric.buildService(FloatingWindowService.class, started).create();
        }
        // Flags 0 and start id 1 are passed for every command.
        window.withIntent(started).startCommand(0, 1);
        return window.get();
    }

    private static Bitmap shownBitmap(ImageView view) {
        // Picasso decodes on its own threads and batches results with a delay of the fake clock
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static View findLabel(View view, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLabel(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private FloatingWindowService startWindowWithPickedImage() throws Exception {
        // With overlay permission granted, the start goes straight to the service and no settings
        // screen is opened.
        ShadowSettings.setCanDrawOverlays(true);
        OwnLayoutActivity own = openOwnLayoutWithPickedImage();
        shadowOf(own).clickMenuItem(R.id.menu_start_window);
        return deliver(nextWindowIntent());
    }

    @Test
    public void pickedImageShownInRunningWindowAtSavedTransparency() throws Exception {
        FloatingWindowService service = startWindowWithPickedImage();

        assertTrue(FloatingWindowService.RUNNING);
        Window shown = service.getWindow(0);
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The window is checked to be attached to the window manager, not just created.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(shown));
        ImageView photo = shown.findViewById(R.id.iv_fw_photo);
        Bitmap bitmap = shownBitmap(photo);
        // The bitmap keeps the picked size of 37 x 23, so it was not rescaled to some other size.
        assertEquals(37, bitmap.getWidth());
        assertEquals(23, bitmap.getHeight());
        assertEquals(0.4f, photo.getAlpha(), 0.001f);

        // the running window's notification says what its tap does: it closes the window
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tap to close the floating window.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the tap intent starts the service again; that command is delivered below.
        notification.contentIntent.send();
        deliver(nextWindowIntent());
        // The closing command clears RUNNING and removes the window's view.
        assertFalse(FloatingWindowService.RUNNING);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(shown));
    }

    @Test
    public void controllerPlusRaisesStoredLevelAndCloseStopsService() throws Exception {
        FloatingWindowService service = startWindowWithPickedImage();
        Window shown = service.getWindow(0);

        findLabel(shown, "+").performClick();
        // One press of + raises the stored level from 6 to 7, which turns alpha down to 0.3.
        assertEquals(7, PreferenceBackend.getIntValueOf(app, "transparency_level", 0));
        assertEquals(0.3f, ((ImageView) shown.findViewById(R.id.iv_fw_photo)).getAlpha(), 0.001f);
        // The label is the Unicode minus sign, not an ASCII hyphen, so it must be matched exactly.
        findLabel(shown, "\u2212").performClick();
        assertEquals(6, PreferenceBackend.getIntValueOf(app, "transparency_level", 0));

        // The close label is the Unicode multiplication sign.
        findLabel(shown, "\u00D7").performClick();
        // Closing makes the service stop itself, not just remove its window.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(FloatingWindowService.RUNNING);
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(shown));
    }

    @Test
    public void withoutOverlayPermissionAsksForItThenShowsWindowWhenGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        OwnLayoutActivity own = openOwnLayoutWithPickedImage();
        shadowOf(own).clickMenuItem(R.id.menu_start_window);

        Intent ask = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // Until permission is granted, no intent has been started for the service.
        assertEquals(null, nextWindowIntent());

        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_CANCELED still leads to the window, because the screen checks the permission
        // again on return instead of trusting the result code.
        shadowOf(own).receiveResult(ask, Activity.RESULT_CANCELED, null);
        FloatingWindowService service = deliver(nextWindowIntent());
        assertNotNull(service.getWindow(0));
    }

    @Test
    public void runningWindowGetsNewImageAndSettingsLevel() throws Exception {
        FloatingWindowService service = startWindowWithPickedImage();
        ImageView photo = service.getWindow(0).findViewById(R.id.iv_fw_photo);
        shownBitmap(photo);

        // the own layout screen sends the default image to the running window
        OwnLayoutActivity own = Robolectric.buildActivity(OwnLayoutActivity.class).setup().get();
        shadowOf(own).clickMenuItem(R.id.menu_start_window);
        // Clearing the drawable first proves that the bitmap found next comes from this new
        // command.
        photo.setImageDrawable(null);
        deliver(nextWindowIntent());
        assertNotNull(shownBitmap(photo));

        // hidden with "_": its notification reopens the window with the image it shows now
        findLabel(service.getWindow(0), "_").performClick();
        Notification hidden = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> app.getString(R.string.cbd_notification_title_text_hidden)
                        .equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()))
                .findFirst().get();
        // The notification's intent carries the URI of the image the window shows now, which is
        // the default_base drawable resource.
        Intent reopen = shadowOf(hidden.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/drawable/default_base"),
                reopen.getParcelableExtra("uri"));
        deliver(reopen);

        // Settings: transparency row -> dialog -> slider to 9 -> done
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_settings_list);
        // Position 0 of the settings list is the transparency row, which opens the dialog with the
        // slider.
        list.performItemClick(null, 0, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.getCustomView().findViewById(R.id.sb_transparency_control)).setProgress(9);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(9, PreferenceBackend.getIntValueOf(app, "transparency_level", 0));

        // Saving the level sends an intent to the running window, which applies it: level 9 gives
        // alpha 0.1.
        deliver(nextWindowIntent());
        assertEquals(0.1f, photo.getAlpha(), 0.001f);
    }

    @Test
    public void imageThatNeedsStoragePermissionIsPreviewedOnceGranted() {
        OwnLayoutActivity own = Robolectric.buildActivity(OwnLayoutActivity.class).setup().get();
        own.findViewById(R.id.btn_ac_own_layout_select_image).performClick();
        Intent pick = shadowOf(own).getNextStartedActivityForResult().intent;
        // A file under /sdcard needs read permission to open, unlike the cache file in the other
        // tests.
        shadowOf(own).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/base.png"))));

        String[] asked = shadowOf(own).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // The preview waits for the permission, so the instruction stays visible until it is
        // granted.
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_instruction_own_layout).getVisibility());
        // Request code 0 is passed directly; granting the permission makes the screen load the
        // preview it was waiting for.
        own.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.INVISIBLE, own.findViewById(R.id.tv_instruction_own_layout).getVisibility());
    }
}
