/*
 * Robolectric tests drive MainActivity through its Town Hall and Builder Hall fragments. They
 * check which layout ids each RecyclerView shows after start, filtering, clearing, refresh, paging
 * and results returned from other screens. Each test builds a fresh activity and calls
 * TestSupport.idle() after every action, so queued main-looper work finishes before any assertion.
 * The helpers build on each other: townHall finds the fragment, listed reads its adapter, filter
 * drives the filter dialog with real touch events and await, and addLayout writes new documents to
 * the Firestore instance that the screens read on their next load. The remaining tests cover the
 * list/grid mode shared with FavouritesActivity, a card's deep-link icon, and the close dialog
 * that stops LayoutService.
 */
package io.desarrollar.basebuilder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.ui.activity.FavouritesActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.adapter.LayoutAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen: the Town Hall and Builder Hall lists, their filter, paging, views and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The eight published Town Hall layouts the store holds before any test adds one, in the order
     * the tab shows them by default. Several tests compare whole lists against it, so adding or
     * removing a stored Town Hall layout changes their expectations.
     */
    private static final List<String> TH_BY_TIME = Arrays.asList("th_war_15", "th_legend_14", "th_hybrid_13",
            "th_war_12", "th_trophy_12", "th_farm_11", "th_war_10", "th_fun_9");

    /**
     * Set by startHome, or by tests that keep their own controller; townHall, filter and tap all
     * read it.
     */
    private MainActivity home;

    private void startHome() {
        // setup() takes the activity through create, start and resume; idle then lets the
        // fragments finish their first load before anything is read.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private View townHall() {
        // The tag must match the one MainActivity gives the fragment; the Builder Hall test looks
        // up "builder_hall" the same way.
        return home.getSupportFragmentManager().findFragmentByTag("town_hall").getView();
    }

    /** Ids of the layouts the list shows, in order (ad rows left out). */
    private static List<String> listed(View fragmentView, int listId) {
        RecyclerView list = fragmentView.findViewById(listId);
        LayoutAdapter adapter = (LayoutAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Ad rows carry no layout, so they are skipped and the result can be compared with
            // plain id lists such as TH_BY_TIME.
            if (adapter.getItemViewType(i) != LayoutAdapter.TYPE_FB_NATIVE_ADS) {
                ids.add(adapter.getItem(i).getId());
            }
        }
        return ids;
    }

    /** Runs the main looper until the condition holds (the spinners filter on a worker thread). */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of a 20 ms sleep plus an idle, about two seconds. On timeout it
        // returns without failing, so a condition that never holds shows up in the following step
        // instead.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
    }

    /** Opens the filter from the bar, taps the given rows (-1: spinner left alone), presses Done. */
    private void filter(View fragmentView, int... rows) throws Exception {
        // The rows array is ordered level, tag, sort. In these tests, row 0 of level and tag means
        // no restriction, and row n of level picks level n.
        fragmentView.findViewById(R.id.filterBar).performClick();
        // getLatestDialog finds the filter dialog only because the bar click is the last thing
        // that opened a dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.spn_cus_dialog_layout_level, R.id.spn_cus_dialog_layout_tag, R.id.spn_cus_dialog_layout_sort};
        for (int i = 0; i < 3; i++) {
            final AutoCompleteTextView spinner = dialog.getCustomView().findViewById(ids[i]);
            // A spinner passed -1 keeps whatever it showed, which is how the reopening case shows
            // that earlier choices survive.
            if (rows[i] < 0) {
                continue;
            }
            // the spinner opens on a tap shorter than 200 ms of wall-clock time: tap again when it was slower
            for (int n = 0; n < 5 && !spinner.isPopupShowing(); n++) {
                // Each try takes a fresh uptimeMillis, and the up event follows the down by 50 ms
                // of event time.
                long t = SystemClock.uptimeMillis();
                spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            }
            await(() -> spinner.getAdapter().getCount() > 1);
            // The popup just opened by the tap is the latest one, and its content view is the
            // drop-down ListView.
            ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Only rows on screen are children of the ListView, so the row is scrolled into view
            // and laid out. The child index is then its position minus the first visible position;
            // for example, row 12 with row 5 first visible is child 7.
            list.setSelection(rows[i]);
            TestSupport.idle();
            // Position and id are both passed as the row index.
            list.performItemClick(list.getChildAt(rows[i] - list.getFirstVisiblePosition()), rows[i], rows[i]);
        }
        // Done applies the three choices, and idle lets the list reload before the caller reads
        // it.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void townHallTabListsPublishedThLayoutsNewestFirst() {
        startHome();
        // Only published layouts with hall type th appear, in TH_BY_TIME order, so ads and Builder
        // Hall layouts never leak into this tab.
        assertEquals(TH_BY_TIME, listed(townHall(), R.id.rv_fr_townhall_layouts));
    }

    @Test
    public void aScreenReturningOkReloadsTheLists() {
        // The controller is kept so the test can pause, stop and restart home around the other
        // screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        TestSupport.idle();
        shadowOf(home).clickMenuItem(R.id.menu_my_uploads);
        // The captured intent carries the request, so the result below reaches home's
        // onActivityResult as if the uploads screen had returned it.
        Intent uploads = shadowOf(home).getNextStartedActivity();
        controller.pause().stop();
        // Added while home is stopped, after its first load, so only a reload triggered by
        // RESULT_OK can show it.
        addLayout("th_new", "th", "published", 1800000000000L);
        shadowOf(home).receiveResult(uploads, Activity.RESULT_OK, new Intent());
        controller.restart().resume();
        TestSupport.idle();
        // th_new has the largest upload time, so a reload puts it at the top.
        assertEquals("th_new", listed(townHall(), R.id.rv_fr_townhall_layouts).get(0));
    }

    @Test
    public void levelTagFilterAndSortChangeTheListAndReopeningKeepsThem() throws Exception {
        startHome();
        // Tag rows are located by name in the account's filter tags, so the test does not depend
        // on their order; the drop-down rows are expected to follow this array.
        String[] tags = home.mAccount.getAvailableTagsForFilter();
        int war = Arrays.asList(tags).indexOf("War");
        int hybrid = Arrays.asList(tags).indexOf("Hybrid");

        // Level 12 plus War keeps th_war_12 but drops th_trophy_12, which has the same level and a
        // different tag. The caption joins level and tag as "Level 12-War".
        filter(townHall(), 12, war, -1);
        assertEquals(Arrays.asList("th_war_12"), listed(townHall(), R.id.rv_fr_townhall_layouts));
        assertEquals("Level 12-War", ((TextView) townHall().findViewById(R.id.textCurrentSearch)).getText().toString());

        // any level, tag Hybrid, most favourites first: farm 11 (19) before hybrid 13 (12), though older
        filter(townHall(), 0, hybrid, 1);
        assertEquals(Arrays.asList("th_farm_11", "th_hybrid_13"), listed(townHall(), R.id.rv_fr_townhall_layouts));

        // Done is pressed without touching any spinner; an unchanged list and sort caption show
        // that the dialog reopened with the stored choices.
        filter(townHall(), -1, -1, -1);
        assertEquals(Arrays.asList("th_farm_11", "th_hybrid_13"), listed(townHall(), R.id.rv_fr_townhall_layouts));
        assertEquals("Sort by Most favourites", ((TextView) townHall().findViewById(R.id.textCurrentSortBy)).getText().toString());
    }

    @Test
    public void emptyFilterShowsNotFoundClearShowsAllAndRefreshLoadsNewLayouts() throws Exception {
        startHome();
        // Level 9 with War matches nothing: the only level 9 layout, th_fun_9, has another tag.
        filter(townHall(), 9, Arrays.asList(home.mAccount.getAvailableTagsForFilter()).indexOf("War"), -1);
        assertTrue(listed(townHall(), R.id.rv_fr_townhall_layouts).isEmpty());
        assertEquals(View.VISIBLE, townHall().findViewById(R.id.info_container).getVisibility());
        assertEquals(home.getString(R.string.cbd_text_layout_not_found),
                ((TextView) townHall().findViewById(R.id.tv_info_message)).getText().toString());

        // Clearing restores the default list and hides the not-found panel, as the next two
        // assertions check.
        townHall().findViewById(R.id.buttonClearFilter).performClick();
        TestSupport.idle();
        assertEquals(TH_BY_TIME, listed(townHall(), R.id.rv_fr_townhall_layouts));
        assertEquals(View.GONE, townHall().findViewById(R.id.info_container).getVisibility());

        addLayout("th_new", "th", "published", 1800000000000L);
        // Refresh reads the store again, so the layout added after the first load appears at the
        // top.
        townHall().findViewById(R.id.buttonRefresh).performClick();
        TestSupport.idle();
        assertEquals("th_new", listed(townHall(), R.id.rv_fr_townhall_layouts).get(0));
    }

    /**
     * Writes a minimal layout at level 10 with zero counts and its id as title. set is not
     * awaited, so callers idle or reload the screen before reading.
     */
    private static void addLayout(String id, String hallType, String status, long uploadTime) {
        Map<String, Object> layout = new HashMap<>();
        layout.put("hall_type", hallType);
        layout.put("status", status);
        layout.put("level", 10L);
        layout.put("title", id);
        layout.put("upload_time", uploadTime);
        layout.put("favorite_count", 0L);
        layout.put("rating_up_count", 0L);
        FirebaseFirestore.getInstance().collection("layouts").document(id).set(layout);
    }

    /** Scrolls the Town Hall list to its end and pulls up there by 200 px. */
    private void pullUpAtBottom() {
        RecyclerView list = townHall().findViewById(R.id.rv_fr_townhall_layouts);
        // Scrolling to the last row first means the pull begins with the list already at its end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle();
        View view = townHall().findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        // The gesture starts 10 px above the bottom edge and moves up in ten 20 px steps, 200 px
        // in all, before the finger lifts.
        int y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 20; dy <= 200; dy += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 200, 0));
        TestSupport.idle();
    }

    @Test
    public void pullingUpAtTheBottomAppendsTheNextPage() {
        // 12 published Town Hall layouts, 10 a page (Remote Config maximum_layout_loads)
        List<String> expected = new ArrayList<>(TH_BY_TIME);
        for (int i = 1; i <= 4; i++) {
            // Each added time is lower than the one before, so th_old_1 sorts ahead of th_old_2.
            // All four come after the stored eight, so the first page is those eight plus th_old_1
            // and th_old_2.
            addLayout("th_old_" + i, "th", "published", 1000000000000L - i);
            expected.add("th_old_" + i);
        }
        startHome();
        assertEquals(expected.subList(0, 10), listed(townHall(), R.id.rv_fr_townhall_layouts));

        // The second page brings the last two, so the list holds all twelve and no toast has been
        // shown yet.
        pullUpAtBottom();
        assertEquals(expected, listed(townHall(), R.id.rv_fr_townhall_layouts));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A third pull finds nothing left: only the no-more toast appears, and the list stays at
        // twelve.
        pullUpAtBottom();
        assertEquals(home.getString(R.string.cbd_toast_no_more_layout_text), ShadowToast.getTextOfLatestToast());
        assertEquals(expected, listed(townHall(), R.id.rv_fr_townhall_layouts));
    }

    @Test
    public void builderHallTabListsPublishedBhLayoutsAndFilters() throws Exception {
        startHome();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestSupport.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("town_hall").isHidden());
        View builderHall = home.getSupportFragmentManager().findFragmentByTag("builder_hall").getView();
        assertTrue(builderHall.isShown());
        assertEquals(Arrays.asList("bh_trophy_9", "bh_anti_air_8", "bh_hybrid_7", "bh_trophy_6"),
                listed(builderHall, R.id.rv_fr_explore_strategies));

        // Any level, the Trophy Push tag and sort row 2 keep only the two trophy layouts, with
        // bh_trophy_9 ahead of bh_trophy_6.
        filter(builderHall, 0, Arrays.asList(home.mAccount.getAvailableTagsForFilter()).indexOf("Trophy Push"), 2);
        assertEquals(Arrays.asList("bh_trophy_9", "bh_trophy_6"), listed(builderHall, R.id.rv_fr_explore_strategies));
        // Level 8 with tag row 0 and the sort left alone leaves only bh_anti_air_8.
        filter(builderHall, 8, 0, -1);
        assertEquals(Arrays.asList("bh_anti_air_8"), listed(builderHall, R.id.rv_fr_explore_strategies));
    }

    private static Menu menu(Activity activity) {
        // Menu items live on the Toolbar's own menu, so their visibility is read from there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void menuTogglesListAndGridOnHomeAndFavourites() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        TestSupport.idle();
        // Grid mode gives the Town Hall list a two-span GridLayoutManager, and the menu swaps the
        // grid item for the list item.
        shadowOf(home).clickMenuItem(R.id.menu_grid_view);
        TestSupport.idle();
        RecyclerView townHallList = townHall().findViewById(R.id.rv_fr_townhall_layouts);
        assertEquals(2, ((GridLayoutManager) townHallList.getLayoutManager()).getSpanCount());
        assertFalse(menu(home).findItem(R.id.menu_grid_view).isVisible());
        assertTrue(menu(home).findItem(R.id.menu_list_view).isVisible());

        // Favourites opens in the same mode; switched back to the list there, home follows on return
        shadowOf(home).clickMenuItem(R.id.menu_favourites);
        // Robolectric only records the started intent, so the favourites screen is built from it
        // here.
        ActivityController<FavouritesActivity> favourites = Robolectric.buildActivity(FavouritesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Home is paused and stopped after favourites is set up, the order the system uses when
        // one screen covers another.
        controller.pause().stop();
        TestSupport.idle();
        RecyclerView favouritesList = favourites.get().findViewById(R.id.rv_ac_favourites);
        assertTrue(favouritesList.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(favourites.get()).clickMenuItem(R.id.menu_list_view);
        TestSupport.idle();
        assertFalse(favouritesList.getLayoutManager() instanceof GridLayoutManager);

        // Back, then favourites is destroyed and home restarts; townHallList is the same view
        // object, so its manager shows whether home picked up the mode chosen on favourites.
        favourites.get().onBackPressed();
        favourites.pause().stop().destroy();
        controller.restart().resume();
        TestSupport.idle();
        assertFalse(townHallList.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(menu(home).findItem(R.id.menu_grid_view).isVisible());
    }

    /** A finger's tap at a point of the home window: it goes to whatever view is on top there. */
    private void tap(float x, float y) {
        // Unlike performClick, events sent to the decor view are hit-tested, so an overlay on top
        // of the point receives them.
        long t = SystemClock.uptimeMillis();
        View window = home.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void cardDownloadIconOpensTheLayoutsDeepLink() {
        startHome();
        // the last Builder Hall card, its list scrolled to the end: a tap on its icon is not the post button's
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("builder_hall").getView()
                .findViewById(R.id.rv_fr_explore_strategies);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        // One second of looper time lets the scroll and layout finish, so
        // findViewHolderForAdapterPosition returns a bound holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View icon = list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.iv_li_layout_download);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // The tap point is the centre of the icon in window coordinates.
        float x = at[0] + icon.getWidth() / 2f;
        float y = at[1] + icon.getHeight() / 2f;
        // a first start shows the filter bar's intro over the screen; a tap dismisses it
        tap(x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the intro is gone, the same point reaches the icon, which starts an ACTION_VIEW
        // intent with the layout's deep link.
        tap(x, y);
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, game.getAction());
        assertEquals(((LayoutAdapter) list.getAdapter()).getItem(last).getDeepLink(), game.getDataString());
        assertTrue(game.getDataString().startsWith("https://link.clashofclans.com/"));

        // without a network only a toast
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; performClick then goes straight to the icon's
        // handler, which only shows a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        icon.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.cbd_toast_text_internet_connection_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backThenYesInTheCloseDialogStopsTheServiceAndItsNotification() {
        startHome();
        LayoutService service = home.layoutService;
        // The service is started by hand with needs_foreground_service set, which makes it post
        // exactly one notification.
        service.onStartCommand(new Intent(home, LayoutService.class).putExtra("needs_foreground_service", true), 0, 1);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // Back opens the close dialog; the negative button leaves both the activity and the
        // service running.
        home.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(home.isFinishing());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The positive button stops the service, which removes its notification and finishes home.
        home.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(home.isFinishing());
    }
}
