/*
 * Shows the user's favourite layouts in a RecyclerView that can switch between a one-column list
 * and a two-column grid, with the choice stored in the default SharedPreferences under
 * "layout_view_id". When the bound service connects, onBackendConnected takes the account and
 * layout manager from it. After that, each request-success or user-data callback reloads the
 * favourites from that manager. Item taps check connectivity, record an analytics event and then
 * call base-class request or navigation helpers. isModified decides whether leaving the screen
 * reports RESULT_OK or RESULT_CANCELED to the caller.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.ui.adapter.ItemOffsetDecoration;
import io.desarrollar.basebuilder.ui.adapter.LayoutAdapter;
import io.desarrollar.basebuilder.util.Constants;
import io.desarrollar.basebuilder.util.NetworkUtils;

import java.util.List;

public class FavouritesActivity extends BindServiceActivity implements LayoutService.OnLayoutRequestComplete, LayoutService.OnTransactionListener, LayoutService.OnUserUpdate {


    private static final String TAG = "FavouritesActivity";
    private LayoutAdapter adapter;
    private RecyclerView rvFavourites;
    /**
     * View mode read from preferences in onCreate and used only for the first layout; the menu
     * toggles write the preference and call updateView directly without updating this field.
     */
    private int mViewId;
    private TextView tvEmpty;
    /**
     * Set to true by onUserDataUpdate and never reset, so one change is enough for both exit paths
     * to return RESULT_OK.
     */
    private boolean isModified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_favourites);
        setupToolbar(getString(R.string.cbd_screen_title_favourite));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to LIST_VIEW when nothing is stored, and must be read before initViews,
        // because initViews ends by calling updateView(mViewId).
        mViewId = preferences.getInt("layout_view_id", Constants.LIST_VIEW);
        initViews();
        incrementAdShowCounter();
        recordScreenView(TAG);
    }


    private void initViews() {
        tvEmpty = (TextView) findViewById(R.id.tv_empty_layout);
        rvFavourites = (RecyclerView) findViewById(R.id.rv_ac_favourites);
        // The remote-config flags are read once, here, and passed to the adapter constructor.
        boolean isNativeAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("native_ad_enabled");
        boolean isCardDownloadEnabled = FirebaseRemoteConfig.getInstance().getBoolean("card_download_enabled");
        // The adapter is created in list mode; updateView at the end of initViews switches its
        // view id to the stored mode.
        adapter = new LayoutAdapter(this, Constants.LIST_VIEW, isCardDownloadEnabled, isNativeAdEnabled);
        adapter.setListener(new LayoutAdapter.OnLayoutChildItemClickListener() {
            @Override
            public void onDisLikeClicked(Layout layout) {
                // Each handler that acts on a layout checks connectivity first and only shows a
                // toast when offline; a null layout is ignored without an event or a request.
                if (NetworkUtils.hasConnectivity(FavouritesActivity.this)) {
                    if (layout != null) {
                        recordEvent("click_dislike", "favorites", "click_dislike",
                                layout.getHallType(), layout.getLevel());
                        makeDislikeRequest(layout);
                    }
                } else {
                    Toast.makeText(FavouritesActivity.this, FavouritesActivity.this.getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFavouriteClicked(Layout layout) {
                if (NetworkUtils.hasConnectivity(FavouritesActivity.this)) {
                    if (layout != null) {
                        recordEvent("click_favorite", "favorites", "click_favorite",
                                layout.getHallType(), layout.getLevel());
                        makeFavouriteRequest(layout);
                    }
                } else {
                    Toast.makeText(FavouritesActivity.this, FavouritesActivity.this.getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onLikeClicked(Layout layout) {
                if (NetworkUtils.hasConnectivity(FavouritesActivity.this)) {
                    if (layout != null) {
                        recordEvent("click_like", "favorites", "click_like",
                                layout.getHallType(), layout.getLevel());
                        makeLikeRequest(layout);
                    }
                } else {
                    Toast.makeText(FavouritesActivity.this, FavouritesActivity.this.getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();

                }
            }

            // Deleting is not offered on this screen, so the callback does nothing.
            @Override
            public void onDeleteClicked(Layout layout) {

            }

            @Override
            public void onImageClicked(Layout layout) {
                if (NetworkUtils.hasConnectivity(FavouritesActivity.this)) {
                    // The request code lets the returning details screen's result be matched to
                    // this launch.
                    gotoLayoutDetailsScreen(layout, Screen.FavouriteScreen, REQUEST_CODE_DETAILS_LAYOUT_CHANGED);
                } else {
                    Toast.makeText(FavouritesActivity.this, FavouritesActivity.this.getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadClicked(Layout layout) {
                if (NetworkUtils.hasConnectivity(FavouritesActivity.this)) {
                    if (layout != null) {
                        recordEvent("click_download", "favorites", "click_download",
                                layout.getHallType(), layout.getLevel());
                        // Download only opens the layout's deep link and sends no service request.
                        launchCOC(layout.getDeepLink());
                    }

                } else {
                    Toast.makeText(FavouritesActivity.this, FavouritesActivity.this.getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();

                }

            }


        });

        // The decoration is added once here; updateView only swaps layout managers, so toggling
        // modes does not stack offsets.
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
        rvFavourites.addItemDecoration(itemOffsetDecoration);
        // The RecyclerView has no adapter until updateView attaches it.
        updateView(mViewId);
    }


    /**
     * Replaces the adapter's contents wholesale with the given list, which must be non-null
     * because size() and isEmpty() are called on it.
     */
    private void updateLayoutList(List<Layout> list) {
        Log.e(TAG, "updateLayoutList: " + list.size());
        // For example, 0 favourites shows the empty-state text and 3 favourites hide it.
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        if (null != adapter) {
            // The current account is pushed before the items are added, so rebound rows see the
            // latest account.
            adapter.setAccount(mAccount);
            adapter.removeAll();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackendConnected() {
        // Later callbacks use mLayoutManager without a null check, so they rely on this connection
        // having happened first.
        mAccount = layoutService.getAccount();
        mLayoutManager = layoutService.getLayoutManager();
        updateLayoutList(mLayoutManager.getFavouriteLayouts()); // view was initialized previously
    }


    @Override
    public void onLayoutRequestSuccess() {
        Log.d(TAG, "onLayoutRequestSuccess: called");
        updateLayoutList(mLayoutManager.getFavouriteLayouts());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Every branch, including unknown ids, ends in return true, so the superclass never
        // receives menu selections from this screen.
        switch (item.getItemId()) {

            case android.R.id.home:
                // Same result rule as onBackPressed; the result is set before finish() so the
                // caller receives it.
                if (isModified) {
                    setResult(RESULT_OK, new Intent());
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                }
                finish();
                recordEvent("click_back_action_bar", "favorites", "click_back");
                break;
            case R.id.menu_grid_view:
                recordEvent("toggle_view_to_grid", "favorites", "click_grid_view");
                // The mode is persisted before invalidateOptionsMenu so that onCreateOptionsMenu,
                // which reads the preference, shows the toggle for the opposite mode.
                preferences.edit().putInt("layout_view_id", Constants.GRID_VIEW).commit();
                updateView(Constants.GRID_VIEW);
                invalidateOptionsMenu();
                break;
            case R.id.menu_list_view:
                recordEvent("toggle_view_to_list", "favorites", "click_list_view");
                preferences.edit().putInt("layout_view_id", Constants.LIST_VIEW).commit();
                updateView(Constants.LIST_VIEW);
                invalidateOptionsMenu();
                break;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState : called");
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState : called");
        // Stores the source screen name under "EXTRA_SOURCE_SCREEN"; onRestoreInstanceState here
        // only logs and delegates.
        savedInstanceState.putString("EXTRA_SOURCE_SCREEN", Screen.FavouriteScreen.toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_collection, menu);
        // The switch below shows whichever item switches to the other mode.
        MenuItem list_view = menu.findItem(R.id.menu_list_view);
        MenuItem grid_view = menu.findItem(R.id.menu_grid_view);

        // The refresh item from the shared menu is always hidden on this screen.
        menu.findItem(R.id.menu_update_layouts).setVisible(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the preference rather than mViewId so the menu follows toggles; an unrecognised
        // stored value leaves both items at their inflated visibility.
        int viewType = preferences.getInt("layout_view_id", Constants.LIST_VIEW);
        switch (viewType) {
            case Constants.LIST_VIEW:
                list_view.setVisible(false);
                grid_view.setVisible(true);
                break;
            case Constants.GRID_VIEW:
                list_view.setVisible(true);
                grid_view.setVisible(false);
                break;


        }

        return true;
    }


    @Override
    public void onLayoutRequestFailed() {
        // Failure is only logged, and the list keeps its previous contents.
        Log.e(TAG, "onLayoutRequestFailed: called");
    }

    @Override
    public void onBackPressed() {
        if (isModified) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED, new Intent());
        }
        // The result is set before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * Sets the adapter's view id, installs a new layout manager and re-attaches the adapter; it
     * returns without changes if the views or adapter are not yet created or viewType is neither
     * mode.
     */
    public void updateView(int viewType) {
        switch (viewType) {
            case Constants.LIST_VIEW:
                if (adapter != null && rvFavourites != null) {
                    adapter.setViewId(viewType);
                    rvFavourites.setLayoutManager(new LinearLayoutManager(this));
                } else {
                    return;
                }
                break;
            case Constants.GRID_VIEW:
                if (adapter != null && rvFavourites != null) {
                    adapter.setViewId(viewType);
                    // Two spans per row: ordinary items take 1 span each, so they sit in pairs.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = adapter.getItemViewType(position);
                            // Any view type at or above TYPE_FB_NATIVE_ADS gets 2 spans; a regular
                            // item with a lower type gets 1.
                            if (viewType >= LayoutAdapter.TYPE_FB_NATIVE_ADS) {
                                // ad items take the whole row
                                return 2;
                            }
                            return 1;
                        }
                    });
                    rvFavourites.setLayoutManager(gridLayoutManager);
                } else {
                    return;
                }

                break;
            default:
                return;

        }

        rvFavourites.setAdapter(adapter);


    }

    @Override
    public void onUserDataUpdate() {
        Log.d(TAG, "onUserDataUpdate: called");
        // The favourites may have changed, so the caller is told via isModified and the list is
        // reloaded.
        isModified = true;
        updateLayoutList(mLayoutManager.getFavouriteLayouts());
    }

    @Override
    public void onUserProfileUpdate() {
        Log.d(TAG, "onUserProfileUpdate: called");
    }


    /**
     * Transaction results need no handling on this screen.
     */
    @Override
    public void onTransactionSuccess() {

    }

    @Override
    public void onTransactionFailure() {

    }


}
