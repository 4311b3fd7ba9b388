/*
 * Shows one list merged from two sources: notifications held on the service's account, fetched
 * page by page, and notifications stored in the local database. updateList rebuilds that list and
 * the localNotifications map on every change, so clicks on local items can be resolved to their
 * stored rows. Changes to local items are written through the DAO and redrawn here at once.
 * Changes to remote ones go to the layout service, and the screen redraws when the service calls
 * onNotificationUpdate. onBackendConnected must run before updateList because it sets mAccount,
 * and it also triggers the single fresh first-page request.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.BBNotification;
import io.desarrollar.basebuilder.orm.AppDatabase;
import io.desarrollar.basebuilder.orm.LocalNotification;
import io.desarrollar.basebuilder.orm.LocalNotificationDAO;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.ui.adapter.NotificationAdapter;
import io.desarrollar.basebuilder.util.FA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the user's notifications from Firestore (through the layout service, paged) together with
 * the pushes stored on the device, newest first. Items can be marked as read, deleted, or opened
 * by their type.
 */
public class NotificationCenterActivity extends BindServiceActivity implements LayoutService.OnNotificationUpdate {

    private static final String TAG = "NotificationCenterActivity";

    private NotificationAdapter adapter;
    private TextView tvEmpty;
    /**
     * Taken in onCreate before initViews, so the click handlers always find it set.
     */
    private LocalNotificationDAO localNotificationDAO;
    // The stored row behind each shown local notification; keyed by the shown object itself
    // (BBNotification keeps identity equality), which the adapter hands back on clicks.
    private Map<BBNotification, LocalNotification> localNotifications = new HashMap<>();
    /**
     * Kept across rebinds within this screen instance, so the fresh request in onBackendConnected
     * happens only once.
     */
    private boolean isRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_notification_center);
        setupToolbar(getString(R.string.cbd_screen_title_notifications));
        localNotificationDAO = AppDatabase.getDatabase(this).localNotificationDAO();
        initViews();
        recordScreenView(TAG);
    }

    private void initViews() {
        tvEmpty = (TextView) findViewById(R.id.tv_ac_notification_center_empty);
        RecyclerView rvNotifications = (RecyclerView) findViewById(R.id.rv_ac_notification_center);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the first rows arrive when onBackendConnected calls updateList.
        adapter = new NotificationAdapter(this, new ArrayList<BBNotification>());
        adapter.setListener(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClicked(BBNotification notification) {
                recordEvent(FA.EV_DELETE_NOTIFICATION, FA.CAT_NOTIFICATION_CENTER, FA.AC_CLICK_DELETE);
                if (notification.isLocal()) {
                    // The lookup uses the exact object the adapter shows, which updateList put
                    // into the map. No service call is made for local rows, so the redraw happens
                    // right here.
                    localNotificationDAO.deleteNotification(localNotifications.get(notification));
                    updateList();
                } else {
                    // Remote deletion is left to the service; this screen redraws only when
                    // onNotificationUpdate arrives.
                    layoutService.deleteNotification(notification);
                }
            }

            @Override
            public void onMarkAsReadClicked(BBNotification notification) {
                recordEvent(FA.EV_MARK_AS_READ, FA.CAT_NOTIFICATION_CENTER, FA.AC_MARK_AS_READ);
                markAsRead(notification);
            }

            @Override
            public void onItemClicked(BBNotification notification) {
                recordEvent(FA.EV_TAP_NOTIFICATION_APP, FA.CAT_NOTIFICATION_CENTER, FA.AC_CLICK_ITEM,
                        String.valueOf(notification.getType()));
                // Marked as read before opening, so the read state is recorded even for types that
                // leave the screen or open nothing.
                markAsRead(notification);
                openNotification(notification);
            }
        });
        rvNotifications.setAdapter(adapter);

        // The Firestore notifications come in pages; the next one is asked for at the list's end.
        rvNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires each time scrolling stops with no room left downwards (direction 1). The
                // false flag asks for a further page, unlike the true sent on first connection.
                // The null check covers scroll events that arrive before the service is bound.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && layoutService != null) {
                    layoutService.requestForNotifications(false);
                }
            }
        });
    }

    private void markAsRead(BBNotification notification) {
        // Already-read items cause no write and no service call.
        if (notification.isRead()) {
            return;
        }
        if (notification.isLocal()) {
            // The map is refilled on every updateList, so it matches the objects currently shown.
            LocalNotification localNotification = localNotifications.get(notification);
            localNotification.setRead(true);
            localNotificationDAO.updateNotification(localNotification);
            updateList();
        } else {
            layoutService.markNotificationAsRead(notification);
        }
    }

    private void openNotification(BBNotification notification) {
        // A missing type opens nothing, but onItemClicked has still marked the item read.
        if (notification.getType() == null) {
            return;
        }
        switch (notification.getType()) {
            // All four layout-related types open the same details screen by layout id.
            case NEW_LAYOUT:
            case LAYOUT_APPROVED:
            case LAYOUT_REJECTED:
            case NEW_COMMENT_ON_LAYOUT:
                gotoLayoutDetailsScreen(notification.getLayoutId(), Screen.NotificationCenter, REQUEST_CODE_DETAILS_LAYOUT_CHANGED);
                break;
            case YOUTUBE_VIDEO:
                launchYoutubeVideo(notification.getVideoId());
                break;
            case FACEBOOK_PAGE:
                launchFacebookPage(this, notification.getPageName());
                break;
            case WEB_URL:
                // An empty or null URL is skipped instead of starting a view intent.
                if (!TextUtils.isEmpty(notification.getWebUrl())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getWebUrl())));
                }
                break;
            case ASK_TRANSLATION:
                gotoTranslationScreen();
                break;
            case UPDATE_APP:
            case RATE_APP:
                launchAppStore(this);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list from the account's Firestore notifications and the stored local ones.
     */
    private void updateList() {
        // Copied so that adding local items below leaves the account's own list untouched.
        List<BBNotification> notifications = new ArrayList<>(mAccount.getNotifications());
        // Cleared first, so rows deleted since the last rebuild leave no stale keys behind.
        localNotifications.clear();
        for (LocalNotification localNotification : localNotificationDAO.getAllNotifications()) {
            BBNotification notification = localNotification.toBBNotification();
            localNotifications.put(notification, localNotification);
            notifications.add(notification);
        }
        Collections.sort(notifications, new Comparator<BBNotification>() {
            @Override
            public int compare(BBNotification obj1, BBNotification obj2) {
                // The arguments are reversed to put the newest first: timestamps 100 and 200 give
                // 200, then 100. The sort is stable, so equal timestamps keep remote items ahead
                // of local ones.
                return Long.compare(obj2.getTimestamp(), obj1.getTimestamp());
            }
        });

        tvEmpty.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.clear();
        adapter.addAll(notifications);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackendConnected() {
        // Set before updateList, which reads mAccount.
        mAccount = layoutService.getAccount();
        mLayoutManager = layoutService.getLayoutManager();
        updateList();
        // The first page is fetched fresh once per screen; later connections (back from an opened
        // notification) only redraw.
        if (!isRequested) {
            isRequested = true;
            layoutService.requestForNotifications(true);
        }
    }

    @Override
    public void onNotificationUpdate() {
        updateList();
    }

    @Override
    public void onNotificationRequestFailed() {
        // Only logged; the list on screen stays as it was.
        Log.e(TAG, "onNotificationRequestFailed : called");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            recordEvent(FA.EV_CLICK_BACK_ACTION_BAR, FA.CAT_NOTIFICATION_CENTER, FA.AC_CLICK_BACK);
            // Routes the home button through onBackPressed, so both exits behave alike.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
