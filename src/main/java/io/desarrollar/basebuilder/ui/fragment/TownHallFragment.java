/*
 * Shows a list of town hall layouts and lets the user filter, sort, refresh and act on them, while
 * all network and navigation work is handed to the host MainActivity. onCreate captures the host
 * and reads the saved list or grid choice, onCreateView inflates the screen, and onActivityCreated
 * wires views, the adapter and the buttons, in that order. The filter level, tag and sort live in
 * paired position and value fields that every reload request reads. The host pushes results back
 * through updateLayoutList and hideSwipeRefresh, and the filter dialog is handed this fragment so
 * that setLayoutFilterData can apply the chosen positions.
 */
package io.desarrollar.basebuilder.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Account;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.ui.activity.BaseActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.adapter.ItemOffsetDecoration;
import io.desarrollar.basebuilder.ui.adapter.LayoutAdapter;
import io.desarrollar.basebuilder.util.Constants;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.LogUtils;
import io.desarrollar.basebuilder.util.NetworkUtils;

import java.util.List;

public class TownHallFragment extends Fragment {

    // Tag for logging
    private static final String TAG = "TownHallFragment";
    /**
     * Set in onCreate by casting getActivity(); every click handler and request goes through this
     * reference.
     */
    private MainActivity activity;
    // view reference
    private View view;
    private LinearLayout llInfoContainer;
    private CircularProgressBar mpbLoadLayout;
    private TextView tvInfoMessage;
    private SwipeRefreshLayoutBottom swipeRefreshLayout;
    private RecyclerView rvStrategies;
    private LayoutAdapter layoutAdapter;
    /**
     * Read from preferences in onCreate and passed to the adapter and updateView to pick list or
     * grid.
     */
    private int mViewId;

    /**
     * Size of the last list received during a pull refresh, compared in updateLayoutList to detect
     * that nothing new arrived; reset to 0 whenever the filter changes.
     */
    private int layoutCount;

    private CardView filterBar;
    private TextView tvSearch;
    private TextView tvSortBy;
    private ImageView btnClearFilter;
    private ImageView btnRefresh;

    /**
     * Indices into the filter dialog's arrays; 0 is the first entry, which is the default for
     * each.
     */
    private int levelPosition = 0;
    private int tagPosition = 0;
    private int sortPosition = 0;

    /**
     * Values sent with every reload request; the defaults (0, empty, "upload_time") are restored
     * by the clear button.
     */
    private int levelValue = 0;
    private String tagValue = "";
    private String sortValue = "upload_time";

    /**
     * Labels shown in the filter bar, rebuilt by setFilterText.
     */
    private String filterText = "";
    private String sortText = "";


    public TownHallFragment() {
    }

    public static TownHallFragment getInstance() {
        return new TownHallFragment();
    }

    // Initialize the views
    private void initViews() {
        llInfoContainer = view.findViewById(R.id.info_container);
        mpbLoadLayout = view.findViewById(R.id.mpb_layout_loading);
        tvInfoMessage = view.findViewById(R.id.tv_info_message);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The custom bottom refresh layout calls requestForFilteredTownHallLayouts, not
        // getAllFilteredTownHallLayouts, with the current filter; the spinner stays until
        // updateLayoutList or hideSwipeRefresh stops it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "swipeRefreshLayout : onRefresh");
                // request layouts with the current filter
                activity.requestForFilteredTownHallLayouts(levelValue, tagValue, sortValue);
            }
        });
        rvStrategies = view.findViewById(R.id.rv_fr_townhall_layouts);
        // Both remote config flags are read once here, so a changed value only takes effect when
        // the views are built again.
        boolean isNativeAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("native_ad_enabled");
        boolean isLDEnabled = FirebaseRemoteConfig.getInstance().getBoolean("card_download_enabled");
        layoutAdapter = new LayoutAdapter(activity, mViewId, isLDEnabled, isNativeAdEnabled);
        // Every action except delete first checks connectivity and shows the same toast when
        // offline.
        layoutAdapter.setListener(new LayoutAdapter.OnLayoutChildItemClickListener() {
            @Override
            public void onDeleteClicked(Layout layout) {
            }

            @Override
            public void onDisLikeClicked(Layout layout) {
                LogUtils.LOGI(TAG, "onDislikeClicked");
                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null && layout != null) {
                        // Logs the event with the layout's hall type and level before sending the
                        // request.
                        activity.recordEvent("click_dislike", "browse_bh", "click_dislike",
                                layout.getHallType(), layout.getLevel());
                        activity.makeDislikeRequest(layout);
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadClicked(Layout layout) {
                LogUtils.LOGI(TAG, "onDownloadClicked");
                // check internet connection
                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null) {
                        activity.recordEvent("click_download", "browse_bh", "click_download",
                                layout.getHallType(), layout.getLevel());
                        // Opens the layout's deep link through the host.
                        activity.launchCOC(layout.getDeepLink());
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFavouriteClicked(Layout layout) {
                LogUtils.LOGI(TAG, "onFavouriteClicked");
                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null && layout != null) {
                        activity.recordEvent("click_favorite", "browse_bh", "click_favorite",
                                layout.getHallType(), layout.getLevel());
                        activity.makeFavouriteRequest(layout);
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onImageClicked(Layout layout) {
                if (NetworkUtils.hasConnectivity(activity)) {
                    // The trailing request code is passed through unchanged to the details screen
                    // call.
                    activity.gotoLayoutDetailsScreen(layout, BaseActivity.Screen.TownHallScreen, BaseActivity.REQUEST_CODE_DETAILS_LAYOUT_CHANGED);
                } else {
                    Toast.makeText(activity, getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLikeClicked(Layout layout) {
                LogUtils.LOGI(TAG, "onLikeClicked");
                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null && layout != null) {
                        activity.recordEvent("click_like", "browse_bh", "click_like",
                                layout.getHallType(), layout.getLevel());
                        activity.makeLikeRequest(layout);
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Adds spacing between items, read from the item_offset dimension.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        rvStrategies.addItemDecoration(itemDecoration);
        // Must run after layoutAdapter and rvStrategies are assigned; updateView returns without
        // setting an adapter if either is null.
        updateView(mViewId);

        filterBar = view.findViewById(R.id.filterBar);
        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.recordEvent("open_filter", "browse_bh", "click_filter_open");
                String[] enemyThLevels = getResources().getStringArray(R.array.filter_enemy_th_level_items);
                // Tags come from the account, and tagPosition indexes this same array in
                // setLayoutFilterData.
                String[] layoutTags = activity.mAccount.getAvailableTagsForFilter();
                String[] sortItems = getResources().getStringArray(R.array.filter_layout_sort_items);
                // Opens the dialog with the current positions preselected and passes this fragment
                // along.
                DialogUtils.showFilterDialog(activity, levelPosition, tagPosition, sortPosition, enemyThLevels, layoutTags, sortItems, TownHallFragment.this);
            }
        });

        btnClearFilter = view.findViewById(R.id.buttonClearFilter);
        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts positions and values back to the field defaults so the dialog and requests
                // agree.
                levelPosition = 0;
                tagPosition = 0;
                sortPosition = 0;

                levelValue = 0;
                tagValue = "";
                sortValue = "upload_time";

                tvSearch.setText(getString(R.string.cbd_text_layout_filter_all));
                tvSortBy.setText(getString(R.string.cbd_text_layout_filter_sort_by_date));

                // Resetting the count keeps the next pull refresh from wrongly reporting that
                // there are no more layouts.
                layoutCount = 0;
                activity.getAllFilteredTownHallLayouts(levelValue, tagValue, sortValue);
            }
        });

        btnRefresh = view.findViewById(R.id.buttonRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads with the current filter and leaves layoutCount unchanged.
                activity.getAllFilteredTownHallLayouts(levelValue, tagValue, sortValue);
            }
        });

        // These are assigned after the listeners above, which is fine because those listeners only
        // touch them when clicked.
        tvSearch = view.findViewById(R.id.textCurrentSearch);
        tvSortBy = view.findViewById(R.id.textCurrentSortBy);
    }

    /**
     * Builds the label from the values, for example level 9 with tag "War" gives "Level 9-War", a
     * tag alone gives "-War", and neither gives "All Layouts"; sortText must already be set.
     */
    private void setFilterText() {
        filterText = "";
        if (levelValue > 0) {
            filterText += "Level " + levelValue;
        }
        if (!TextUtils.isEmpty(tagValue)) {
            filterText += "-" + tagValue;
        }
        if (TextUtils.isEmpty(filterText)) {
            filterText = "All Layouts";
        }
        tvSearch.setText(filterText);
        tvSortBy.setText(sortText);
    }

    // show an intro showcase on the target view
    private void showIntro(View view, String usageId, String title) {
        // Highlights the target view with a centred focus after a 200 ms delay;
        // performClick(false) keeps the tap from passing through to the view.
        new MaterialIntroView.Builder(getActivity())
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(title)
                .setTarget(view)
                .setUsageId(usageId)
                .show();
    }

    // hide swipe refresh progress indicator
    public void hideSwipeRefresh() {
        // Lets the host stop the spinner, for example when a request finishes without calling
        // updateLayoutList.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are wired here because the layout was inflated in onCreateView and the host
        // activity is available.
        super.onActivityCreated(savedInstanceState);
        // create all view references
        initViews();
    }

    // Read the host activity and the saved view id
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws a ClassCastException.
        activity = (MainActivity) getActivity();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Falls back to list view when no choice has been saved.
        mViewId = sp.getInt("layout_view_id", Constants.LIST_VIEW);
    }

    // Initialize the view
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so that the fragment manager adds the view itself.
        view = inflater.inflate(R.layout.fr_town_hall_layout, container, false);
        return view;
    }

    public void refreshList() {
        if (layoutAdapter != null)
            layoutAdapter.notifyDataSetChanged();
    }

    /**
     * Expects at least three entries: level, tag and sort positions, in that order.
     */
    public void setLayoutFilterData(int[] filters) {

        levelPosition = filters[0];
        tagPosition = filters[1];
        sortPosition = filters[2];

        // The level position is used directly as the level, so position 0 gives 0, which
        // setFilterText treats as no level filter.
        levelValue = levelPosition;
        // Position 0 means no tag; any other position indexes the account's tag list, the same
        // list the dialog was shown.
        tagValue = (tagPosition <= 0) ? "" : activity.mAccount.getAvailableTagsForFilter()[tagPosition];
        // The label and value arrays are indexed by the same position, so they must list the sort
        // options in the same order.
        sortText = "Sort by " + getResources().getStringArray(R.array.filter_layout_sort_items)[sortPosition];
        sortValue = getResources().getStringArray(R.array.layout_sort_items_value)[sortPosition];

        setFilterText();
        layoutCount = 0;

        // Analytics
        try {
            Bundle data = new Bundle();
            data.putString("category", "browse_bh");
            data.putString("action", "click_filter_submit");
            data.putLong("level_value", levelValue);
            data.putString("sort_value", sortValue);
            data.putString("tag_value", tagValue);
            activity.recordEvent("submit_filter", data);
        } catch (Exception e) {
            activity.recordEvent("error", "browse_bh", "error", "Failed to log analytics data for filter submit event");
        }

        activity.getAllFilteredTownHallLayouts(levelValue, tagValue, sortValue);
    }

    public void showIntro() {
        showIntro(filterBar, "intro_filter_layouts", getResources().getString(R.string.cbd_showcase_title_filter_layouts));
    }


    /**
     * Replaces the adapter's contents with the host's list and account.
     */
    public void updateLayoutList(Account mAccount, List<Layout> mLayoutList) {
        // Only a pull refresh updates layoutCount; for example, with a count of 20, a new list of
        // 20 shows the no-more toast, while a list of 30 stores 30.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            if (layoutCount != mLayoutList.size()) {
                layoutCount = mLayoutList.size();
            } else {
                Toast.makeText(getActivity(), getString(R.string.cbd_toast_no_more_layout_text), Toast.LENGTH_SHORT).show();
            }
        }
        // Shows the not-found message and hides the loading spinner when the list is empty.
        if (mLayoutList.isEmpty()) {
            // set info container visible and show message
            llInfoContainer.setVisibility(View.VISIBLE);
            mpbLoadLayout.setVisibility(View.INVISIBLE);
            tvInfoMessage.setText(R.string.cbd_text_layout_not_found);
        } else {
            llInfoContainer.setVisibility(View.GONE);
        }

        // Clears and refills the adapter, then redraws the whole list.
        if (layoutAdapter != null) {
            layoutAdapter.setAccount(mAccount);
            layoutAdapter.removeAll();
            layoutAdapter.addAll(mLayoutList);
            layoutAdapter.notifyDataSetChanged();
        }
    }

    // 1 = single column list, 2 = two column grid
    public void updateView(int viewId) {
        // The id is logged at error level.
        Log.e(TAG, "updateView: viewId : " + viewId);
        switch (viewId) {
            case Constants.LIST_VIEW:
                // If the views are not built yet, or the id is unknown, this returns before
                // setAdapter and leaves the layout manager unchanged.
                if (layoutAdapter != null && rvStrategies != null) {
                    layoutAdapter.setViewId(Constants.LIST_VIEW);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                    rvStrategies.setLayoutManager(mLayoutManager);
                } else {
                    return;
                }
                break;
            case Constants.GRID_VIEW:
                if (layoutAdapter != null && rvStrategies != null) {
                    layoutAdapter.setViewId(Constants.GRID_VIEW);
                    GridLayoutManager mGridLayoutManager = new GridLayoutManager(activity, 2);
                    // In the two-column grid, ordinary items take one span and wide types take
                    // both.
                    mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // view types from 100 up span the full row
                            int viewType = layoutAdapter.getItemViewType(position);
                            return viewType >= LayoutAdapter.TYPE_FB_NATIVE_ADS ? 2 : 1;
                        }
                    });
                    rvStrategies.setLayoutManager(mGridLayoutManager);
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Attaches the adapter after the layout manager has been set for the chosen mode.
        rvStrategies.setAdapter(layoutAdapter);
    }
}
