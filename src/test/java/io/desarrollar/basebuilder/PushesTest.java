/*
 * Drives FirebaseNotificationService with hand-built data messages under Robolectric and checks
 * three outcomes for each one: the notification posted to the shadowed NotificationManager, the
 * Intent its content PendingIntent would fire, and the rows written to the local notification
 * table. setUp empties the database before every test so row counts start at zero, and deliver
 * builds a new service for each message. Tap intents are replayed by launching the target activity
 * with them, so the assertions follow what LayoutDetailsActivity or MainActivity does on launch.
 * Command pushes are checked only for their side effects: a channel, a preference flag or a
 * reloaded remote config value.
 */
package io.desarrollar.basebuilder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import io.desarrollar.basebuilder.orm.AppDatabase;
import io.desarrollar.basebuilder.orm.LocalNotification;
import io.desarrollar.basebuilder.orm.LocalNotificationDAO;
import io.desarrollar.basebuilder.service.FirebaseNotificationService;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.ui.activity.LayoutDetailsActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes: FirebaseNotificationService -> tray notification -> tap, and the local history. */
@RunWith(RobolectricTestRunner.class)
public class PushesTest {

    /**
     * Set again in setUp before every test; nm is the system service whose shadow lists the posted
     * notifications the assertions read.
     */
    private Application app;
    private NotificationManager nm;
    /**
     * Reads the history table only after clearAllTables, so each count covers just the current
     * test's deliveries.
     */
    private LocalNotificationDAO dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // the database is one per process: start each test without rows of another
        AppDatabase.getDatabase(app).clearAllTables();
        dao = AppDatabase.getDatabase(app).localNotificationDAO();
    }

    /**
     * Turns alternating key and value arguments into a RemoteMessage data bundle and hands it to
     * the service, as a received push would arrive. Arguments must come in pairs: with an odd
     * count the last keysAndValues[i + 1] throws ArrayIndexOutOfBoundsException. Example: ("a",
     * "1", "b", "2") loops with i = 0 and i = 2 and puts a=1 and b=2. Being static and
     * package-private, it can be called from other test classes in the package.
     */
    static void deliver(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service for each message, built through create() so its lifecycle has started
        // before onMessageReceived runs.
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Asserts that exactly one notification is posted and returns the last Intent saved in its
     * content PendingIntent. When that PendingIntent holds several intents, the last one is the
     * activity the tap brings to the top.
     */
    private Intent tapOfOnlyNotification() {
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Tests that deliver several pushes call nm.cancelAll() between them, or this count fails.
        assertEquals(1, posted.size());
        Intent[] intents = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void newLayoutPushShowsNotificationOpeningDetailsAndIsStored() {
        // layout_id names the layout the details screen must find; title feeds both the
        // notification and the history row.
        deliver("notification_type", "new_layout", "id", "p1", "title", "New war base",
                "body", "TH15 anti 3 stars", "layout_id", "th_war_15");

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New war base", shadowOf(notification).getContentTitle().toString());
        Intent tap = tapOfOnlyNotification();
        assertEquals(LayoutDetailsActivity.class.getName(), tap.getComponent().getClassName());

        // Launching with the tap intent reproduces the user tapping the notification.
        LayoutDetailsActivity details = Robolectric.buildActivity(LayoutDetailsActivity.class, tap).setup().get();
        // Runs after setup so the lookup and the title below see the results of work the launch
        // started.
        TestSupport.idle();
        assertNotNull(details.layoutService.getLayoutManager().getNotifiedLayoutById("th_war_15"));
        assertEquals("TH15 War Base Anti 3 Stars",
                ((TextView) details.findViewById(R.id.tv_ac_layout_details_title)).getText().toString());

        List<LocalNotification> stored = dao.getAllNotifications();
        assertEquals(1, stored.size());
        assertEquals("new_layout", stored.get(0).getType());
        assertEquals("th_war_15", stored.get(0).getLayoutId());
        assertEquals("New war base", stored.get(0).getTitle());
    }

    @Test
    public void pushForNewerVersionOrOfUnknownTypeIsDropped() {
        // Dropped with minimum_version_code 2 but shown with 1 further down, so the test depends
        // on the build's version code being at least 1 and below 2.
        deliver("notification_type", "open_app", "title", "Only for v2", "body", "b", "minimum_version_code", "2");
        // An unknown notification_type is dropped as well: nothing is posted and nothing is
        // stored.
        deliver("notification_type", "no_such_type", "title", "Unknown", "body", "b");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(dao.getAllNotifications().isEmpty());

        // The same type with the lower minimum does get through, which shows the earlier drop came
        // from the version check and not from open_app.
        deliver("notification_type", "open_app", "title", "For v1", "body", "b", "minimum_version_code", "1");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, dao.getAllNotifications().size());
    }

    @Test
    public void webUrlPushTappedOpensMainActivityWhichOpensTheUrl() {
        deliver("notification_type", "web_url", "id", "w1", "title", "Patch notes", "body", "Read them",
                "web_url", "https://example.com/patch-notes");
        Intent tap = tapOfOnlyNotification();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The notification does not open the URL itself: MainActivity receives the tap and then
        // starts the ACTION_VIEW for the pushed address.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/patch-notes"), opened.getData());
    }

    @Test
    public void videoPagePushesOpenThemAndUpdateOpensStoreAndRateAsksForRating() {
        deliver("notification_type", "youtube_video", "title", "Video", "body", "b", "video_id", "abc123");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tapOfOnlyNotification()).setup().get();
        // The video_id abc123 must become the URI vnd.youtube:abc123.
        assertEquals(Uri.parse("vnd.youtube:abc123"), shadowOf(home).getNextStartedActivity().getData());
        // Cleared so the next tapOfOnlyNotification finds a single notification.
        nm.cancelAll();

        deliver("notification_type", "facebook_page", "title", "Page", "body", "b", "page_name", "basebuilder");
        home = Robolectric.buildActivity(MainActivity.class, tapOfOnlyNotification()).setup().get();
        assertEquals(Uri.parse("https://www.facebook.com/basebuilder"), shadowOf(home).getNextStartedActivity().getData());
        nm.cancelAll();

        // no store app on the device: the update push opens the app's store web page
        deliver("notification_type", "update_app", "title", "Update", "body", "b");
        // With no handler for the market: URI, the tap itself carries the web store URL built from
        // the package name, and no MainActivity is involved.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()), tapOfOnlyNotification().getData());
        nm.cancelAll();
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // Registering the package from AppUpdateTest.appFor as a handler of ACTION_VIEW on the
        // market: URI makes the next update push choose that URI instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), AppUpdateTest.appFor("com.android.vending"));
        deliver("notification_type", "update_app", "title", "Update", "body", "b");
        assertEquals(market, tapOfOnlyNotification().getData());
        nm.cancelAll();

        deliver("notification_type", "rate_app", "title", "Rate", "body", "b");
        // Only setup is needed: launching with the rate tap is enough to show the rating dialog.
        Robolectric.buildActivity(MainActivity.class, tapOfOnlyNotification()).setup();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.cbd_dialog_app_rate_title), rate.getTitleView().getText().toString());
    }

    @Test
    public void firstPushOfAProcessWithoutChannelsCreatesThem() {
        // a push that starts the process: LayoutService has not run, so no channel exists yet
        nm.deleteNotificationChannel("standard");
        // Both channels are removed so neither is left over from earlier work; the service must
        // create standard itself before it posts.
        nm.deleteNotificationChannel("foreground");

        deliver("notification_type", "open_app", "title", "Hello", "body", "b");

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("standard", notification.getChannelId());
        assertNotNull(nm.getNotificationChannel("standard"));
    }

    @Test
    public void commandPushesCreateChannelAndRefreshConfigWithoutNotificationOrHistory() throws Exception {
        // channel_importance arrives as the string 4 and must end up as IMPORTANCE_HIGH, whose
        // value in NotificationManager is 4.
        deliver("notification_type", "create_channel", "channel_id", "events", "channel_name", "Events",
                "channel_description", "Clan events", "channel_importance", "4");
        assertEquals("Events", nm.getNotificationChannel("events").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("events").getImportance());

        // fetch_config only marks the config as stale under CONFIG_STALE in the default
        // preferences; no fetch result is checked for it.
        deliver("notification_type", "fetch_config");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CONFIG_STALE", false));

        // A temporary JSON file holding one key is passed to the config loader through a system
        // property, and fetch_config_instant must load it straight away.
        File config = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"maximum_notification_loads\": \"7\"}");
        }
        System.setProperty("basebuilder.remoteconfig.file", config.getPath());
        try {
            deliver("notification_type", "fetch_config_instant");
            TestSupport.idle();
        } finally {
            // Cleared in finally so a failing delivery still leaves the property unset for later
            // tests in the same JVM.
            System.clearProperty("basebuilder.remoteconfig.file");
        }
        // The string value "7" from the file is read back as the long 7.
        assertEquals(7, FirebaseRemoteConfig.getInstance().getLong("maximum_notification_loads"));

        // None of the three command pushes posts a notification or writes a history row.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(dao.getAllNotifications().isEmpty());
    }
}
