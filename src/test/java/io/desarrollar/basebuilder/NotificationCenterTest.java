/*
 * Tests the notification centre reached from the home toolbar. Stored pushes in the local database
 * and the user's Firestore notifications appear together in one RecyclerView, where rows can be
 * marked read, deleted or tapped open, and server notifications load in pages. setUp clears every
 * local table and builds home before each test. openCentre follows the intent that the toolbar
 * click recorded. rows forces a layout so the list's children exist, and choose works a row's
 * popup menu by finding its ListView in the newest window.
 */
package io.desarrollar.basebuilder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.desarrollar.basebuilder.orm.AppDatabase;
import io.desarrollar.basebuilder.orm.LocalNotificationDAO;
import io.desarrollar.basebuilder.ui.activity.LayoutDetailsActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.NotificationCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification centre: home toolbar icon -> list of Firestore and stored pushes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private Application app;
    private LocalNotificationDAO dao;
    private MainActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing every table before each test keeps pushes stored by earlier tests out of the
        // list and out of dao.getAllNotifications.
        AppDatabase.getDatabase(app).clearAllTables();
        dao = AppDatabase.getDatabase(app).localNotificationDAO();
        // Home is built after the wipe so nothing stale is loaded.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private NotificationCenterActivity openCentre() {
        shadowOf(home).clickMenuItem(R.id.menu_notifications);
        // Robolectric records the started activity without launching it, so the centre is built
        // from that intent and gets the same extras.
        Intent next = shadowOf(home).getNextStartedActivity();
        NotificationCenterActivity centre = Robolectric.buildActivity(NotificationCenterActivity.class, next).setup().get();
        TestSupport.idle();
        return centre;
    }

    /** The rows as laid out, top to bottom. */
    private static List<View> rows(NotificationCenterActivity centre) {
        RecyclerView rv = centre.findViewById(R.id.rv_ac_notification_center);
        // A RecyclerView has no children until it is measured and laid out, so each call forces an
        // exact 1080x1920 pass. Row views taken before a change can go stale, which is why the
        // tests call rows again after each change.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_li_notification_title)).getText().toString();
    }

    /** Opens the row's "more" menu and picks the item. */
    private static void choose(NotificationCenterActivity centre, View row, int itemId) {
        row.findViewById(R.id.iv_li_notification_more_icon).performClick();
        TestSupport.idle();
        // The popup menu opens in its own window; the last view held by Robolectric's window
        // manager is taken as the newest, and its ListView is searched for recursively.
        WindowManager wm = (WindowManager) centre.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched by menu id, not by position, so the order of the menu does not
            // matter; the click passes a null view with the item's position and id.
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, adapter.getItemId(i));
                TestSupport.idle();
                return;
            }
        }
        // Fails the test when no shown item has the requested id.
        throw new AssertionError("menu item not shown");
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void storedPushIsListedAndDeletingRemovesIt() {
        // The arguments alternate key and value; this push has the web_url type, and it is stored
        // locally without any signed-in user.
        PushesTest.deliver("notification_type", "web_url", "id", "w1", "title", "Patch notes", "body", "Read them",
                "web_url", "https://example.com/patch-notes");

        NotificationCenterActivity centre = openCentre();
        List<View> rows = rows(centre);
        assertEquals(1, rows.size());
        assertEquals("Patch notes", title(rows.get(0)));

        // Deleting through the row's menu must remove the row and the stored entry, and show the
        // empty-state text.
        choose(centre, rows.get(0), R.id.menu_li_notification_delete);
        assertTrue(rows(centre).isEmpty());
        assertTrue(dao.getAllNotifications().isEmpty());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_ac_notification_center_empty).getVisibility());
    }

    @Test
    public void seededUserSeesTheirServerAndStoredOnesMarksReadDeletesAndOpens() {
        // signed in with a seeded user's email: that user's notifications (stubs/data/firestore-seed.json)
        String uid = TestSupport.signIn(home.layoutService, "Tomas Vega", "tomas.vega@example.com");
        // The seeded server notification n1, read back after marking it read and after deleting
        // it.
        DocumentReference server = FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("user_notifications").document("n1");
        PushesTest.deliver("notification_type", "new_layout", "id", "p1", "title", "New war base", "body", "b",
                "layout_id", "th_war_15");

        NotificationCenterActivity centre = openCentre();
        List<View> rows = rows(centre);
        // Three rows: the stored push first, then the user's two seeded server notifications.
        assertEquals(3, rows.size());
        assertEquals("New war base", title(rows.get(0)));
        assertEquals("Your layout was approved", title(rows.get(1)));
        assertEquals("New comment", title(rows.get(2)));

        // Mark read on the server row writes is_read true to n1 in Firestore.
        choose(centre, rows.get(1), R.id.menu_li_notification_mark_read);
        assertEquals(Boolean.TRUE, server.get().getResult().getBoolean("is_read"));

        // a tap marks the stored one read and opens the layout
        rows(centre).get(0).findViewById(R.id.cv_notification).performClick();
        // Tapping the stored row marks the stored entry read and starts LayoutDetailsActivity with
        // the push's layout_id and the centre as the source screen.
        assertTrue(dao.getAllNotifications().get(0).isRead());
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(LayoutDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("th_war_15", opened.getStringExtra("EXTRA_LAYOUT_ID"));
        assertEquals("NotificationCenter", opened.getStringExtra("EXTRA_SOURCE_SCREEN"));

        // Row 1 is n1 again; deleting it removes the Firestore document, leaving two rows with the
        // stored push still on top.
        choose(centre, rows(centre).get(1), R.id.menu_li_notification_delete);
        assertFalse(server.get().getResult().exists());
        rows = rows(centre);
        assertEquals(2, rows.size());
        assertEquals("New war base", title(rows.get(0)));
    }

    @Test
    public void serverNotificationsComePagedAndScrollingToTheEndLoadsTheNext() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(config)) {
            // Sets maximum_notification_loads to "2", so the centre asks for two server
            // notifications per page.
            writer.write("{\"maximum_notification_loads\": \"2\"}");
        }
        System.setProperty("basebuilder.remoteconfig.file", config.getPath());
        // The fetch reads the file named by the property; the finally clears the property even if
        // the fetch throws, and activate below applies the fetched value.
        try {
            FirebaseRemoteConfig.getInstance().fetch(0);
        } finally {
            System.clearProperty("basebuilder.remoteconfig.file");
        }
        FirebaseRemoteConfig.getInstance().activate();
        String uid = TestSupport.signIn(home.layoutService, "Ana Sol", "ana.sol@example.com");
        // Three notifications with timestamps 1000, 2000 and 3000: the first page shows Note 3 on
        // top, and after the next load Note 1 is third, so the list runs newest first.
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> data = new HashMap<>();
            data.put("title", "Note " + i);
            data.put("body", "b");
            data.put("notification_type", "open_app");
            data.put("timestamp", 1000L * i);
            FirebaseFirestore.getInstance().collection("users").document(uid)
                    .collection("user_notifications").document("n" + i).set(data);
        }

        NotificationCenterActivity centre = openCentre();
        List<View> rows = rows(centre);
        assertEquals(2, rows.size());
        assertEquals("Note 3", title(rows.get(0)));

        // drag the list up: at its end the next page is asked for
        RecyclerView rv = centre.findViewById(R.id.rv_ac_notification_center);
        long t = SystemClock.uptimeMillis();
        // Drags from y 1500 up to y 900, 600 px, with the second move repeating the position
        // before lift-off, pushing the list to its end.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, 900, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 500, 900, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, 900, 0));
        // Idles two seconds of looper time so the scroll settles and the next page's load is bound
        // into the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        rows = rows(centre);
        assertEquals(3, rows.size());
        assertEquals("Note 1", title(rows.get(2)));
    }
}
