/*
 * Lists the signed-in user's uploaded layouts and forwards row actions (like, dislike, favourite,
 * download, open details) to inherited request helpers, each gated on connectivity. The list is
 * filled only after the layout service binds, because onBackendConnected is what sets mAccount and
 * mLayoutManager. Every later service callback rebuilds the list from
 * mLayoutManager.getUploadedLayouts(). Successful transactions, user-data updates and an OK result
 * from the details screen set isModified. finishWithResult turns that flag into the result code
 * when the user leaves through the back key or the toolbar home button.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.ui.adapter.ItemOffsetDecoration;
import io.desarrollar.basebuilder.ui.adapter.LayoutAdapter;
import io.desarrollar.basebuilder.util.Constants;
import io.desarrollar.basebuilder.util.FA;
import io.desarrollar.basebuilder.util.NetworkUtils;

import java.util.List;

/**
 * Shows the layouts the signed-in user has uploaded (any status), as FavouritesActivity shows the
 * favourites. Reports RESULT_OK when something changed here or on a details screen opened from
 * here.
 */
public class MyUploadsActivity extends BindServiceActivity implements LayoutService.OnLayoutRequestComplete,
        LayoutService.OnUserUpdate, LayoutService.OnTransactionListener {

    private static final String TAG = "MyUploadsActivity";
    private LayoutAdapter adapter;
    private TextView tvEmpty;
    /**
     * Starts false and is never reset. It is set by a RESULT_OK from details, by onUserDataUpdate
     * and by onTransactionSuccess, and it is read only by finishWithResult.
     */
    private boolean isModified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_uploads);
        setupToolbar(getString(R.string.cbd_screen_title_my_uploads));
        initViews();
        incrementAdShowCounter();
        recordScreenView(TAG);
    }

    private void initViews() {
        tvEmpty = (TextView) findViewById(R.id.tv_empty_layout);
        RecyclerView rvUploads = (RecyclerView) findViewById(R.id.rv_ac_my_uploads);
        // Two remote-config booleans are read once here, so a changed value only reaches screens
        // created afterwards.
        adapter = new LayoutAdapter(this, Constants.LIST_VIEW,
                FirebaseRemoteConfig.getInstance().getBoolean("card_download_enabled"),
                FirebaseRemoteConfig.getInstance().getBoolean("native_ad_enabled"));
        adapter.setListener(new LayoutAdapter.OnLayoutChildItemClickListener() {
            @Override
            public void onImageClicked(Layout layout) {
                if (hasConnectivity()) {
                    // The request code lets onActivityResult recognise the details screen's
                    // answer.
                    gotoLayoutDetailsScreen(layout, Screen.UploadScreen, REQUEST_CODE_DETAILS_LAYOUT_CHANGED);
                }
            }

            @Override
            public void onFavouriteClicked(Layout layout) {
                // hasConnectivity runs first, so the offline toast appears even when layout is
                // null; the like, dislike and download handlers use the same order.
                if (hasConnectivity() && layout != null) {
                    recordEvent(FA.EV_CLICK_FAVORITE, FA.CAT_MY_UPLOADS, FA.AC_CLICK_FAVORITE, layout.getHallType(), layout.getLevel());
                    makeFavouriteRequest(layout);
                }
            }

            @Override
            public void onLikeClicked(Layout layout) {
                if (hasConnectivity() && layout != null) {
                    recordEvent(FA.EV_CLICK_LIKE, FA.CAT_MY_UPLOADS, FA.AC_CLICK_LIKE, layout.getHallType(), layout.getLevel());
                    makeLikeRequest(layout);
                }
            }

            @Override
            public void onDisLikeClicked(Layout layout) {
                if (hasConnectivity() && layout != null) {
                    recordEvent(FA.EV_CLICK_DISLIKE, FA.CAT_MY_UPLOADS, FA.AC_CLICK_DISLIKE, layout.getHallType(), layout.getLevel());
                    makeDislikeRequest(layout);
                }
            }

            @Override
            public void onDownloadClicked(Layout layout) {
                if (hasConnectivity() && layout != null) {
                    recordEvent(FA.EV_CLICK_DOWNLOAD, FA.CAT_MY_UPLOADS, FA.AC_CLICK_DOWNLOAD, layout.getHallType(), layout.getLevel());
                    launchCOC(layout.getDeepLink());
                }
            }

            @Override
            public void onDeleteClicked(Layout layout) {
            }
        });
        rvUploads.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset));
        rvUploads.setLayoutManager(new LinearLayoutManager(this));
        rvUploads.setAdapter(adapter);
    }

    /**
     * Shows the no-connection toast when offline, as the list screens do before any action.
     */
    private boolean hasConnectivity() {
        if (NetworkUtils.hasConnectivity(this)) {
            return true;
        }
        Toast.makeText(this, getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void updateLayoutList(List<Layout> list) {
        // Replaces the whole list rather than diffing it. The empty text shows for a zero-size
        // list, the account is handed to the adapter before the rows are re-added, and everything
        // is redrawn.
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setAccount(mAccount);
        adapter.removeAll();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        // For example, liking a layout here triggers onTransactionSuccess, so the caller gets
        // RESULT_OK, while just browsing and leaving gives RESULT_CANCELED. The Intent is empty
        // either way.
        setResult(isModified ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackendConnected() {
        // Both fields are inherited and must be set before any service callback below reads
        // mLayoutManager.
        mAccount = layoutService.getAccount();
        mLayoutManager = layoutService.getLayoutManager();
        // Also runs on return from details, so a deleted or changed layout shows at once.
        updateLayoutList(mLayoutManager.getUploadedLayouts());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer from the details screen counts; other request codes are left to the
        // superclass.
        if (requestCode == REQUEST_CODE_DETAILS_LAYOUT_CHANGED && resultCode == RESULT_OK) {
            isModified = true;
        }
    }

    @Override
    public void onLayoutRequestSuccess() {
        // A completed layout request redraws the list but does not set isModified.
        updateLayoutList(mLayoutManager.getUploadedLayouts());
    }

    @Override
    public void onLayoutRequestFailed() {
        // Failures are only logged, and the list keeps its previous contents.
        Log.e(TAG, "onLayoutRequestFailed: called");
    }

    @Override
    public void onUserDataUpdate() {
        isModified = true;
        updateLayoutList(mLayoutManager.getUploadedLayouts());
    }

    @Override
    public void onUserProfileUpdate() {
        Log.d(TAG, "onUserProfileUpdate: called");
    }

    @Override
    public void onTransactionSuccess() {
        isModified = true;
        updateLayoutList(mLayoutManager.getUploadedLayouts());
    }

    @Override
    public void onTransactionFailure() {
        Log.e(TAG, "onTransactionFailure: called");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button ends the screen the same way as the back key, so both exits
        // report isModified.
        if (item.getItemId() == android.R.id.home) {
            recordEvent(FA.EV_CLICK_BACK_ACTION_BAR, FA.CAT_MY_UPLOADS, FA.AC_CLICK_BACK);
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, because finishWithResult sets the result and finishes
        // on its own.
        finishWithResult();
    }
}
