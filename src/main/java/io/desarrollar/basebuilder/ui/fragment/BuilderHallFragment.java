/*
 * Shows the Builder Hall layout list with a filter bar, pull-to-refresh at the bottom and per-item
 * actions, and hands every fetch, vote, favourite, download and navigation to the hosting
 * MainActivity. Lifecycle order matters: onCreate takes the activity and the saved list/grid
 * choice, onCreateView inflates the view, and onActivityCreated then wires widgets that need both.
 * The filter state is held here as spinner positions plus the values sent to the activity. Results
 * come back through updateLayoutList, which refills the adapter and uses layoutCount to notice
 * when a refresh brought nothing new.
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

public class BuilderHallFragment extends Fragment{
    private static final String TAG = "BuilderHallFragment";
    /**
     * Host activity, cast in onCreate; the listeners call it for all network and navigation work.
     */
    private MainActivity activity;
    private View view;
    /**
     * List or grid mode read from default SharedPreferences under "layout_view_id"; it is passed
     * to the adapter and to updateView.
     */
    private int mViewId;
    private LayoutAdapter layoutAdapter;
    /**
     * Positions are the dialog indices, and values are what goes to the activity. Index 0 means
     * "no filter" for level and tag.
     */
    private int levelPosition = 0;
    private int tagPosition = 0;
    private int sortPosition = 0;
    private int levelValue = 0;
    private String tagValue = "";
    private String sortValue = "upload_time";
    private String filterText="", sortText="";
    private SwipeRefreshLayoutBottom swipeRefreshLayout;
    private RecyclerView rvLayouts;
    private LinearLayout llInfoContainer;
    private CircularProgressBar mpbLoadLayout;
    private TextView tvInfoMessage;
    /**
     * Size of the last list received during a swipe refresh; it is reset to 0 whenever the filter
     * changes so the next result isn't taken as "no more layouts".
     */
    private int layoutCount;
    private ImageView ivEmpty;
    private CardView filterBar;
    private TextView tvSearch, tvSortBy;
    private ImageView btnClearFilter;
    private ImageView btnRefresh;

    public static BuilderHallFragment getInstance() {
        return new BuilderHallFragment();
    }

    /**
     * Needs both view and activity, which is why it is called from onActivityCreated.
     */
    private void initViews() {
        llInfoContainer = (LinearLayout) view.findViewById(R.id.info_container);
        mpbLoadLayout = (CircularProgressBar) view.findViewById(R.id.mpb_layout_loading);
        tvInfoMessage = (TextView) view.findViewById(R.id.tv_info_message);
        rvLayouts = (RecyclerView) view.findViewById(R.id.rv_fr_explore_strategies);

        swipeRefreshLayout = (SwipeRefreshLayoutBottom) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(io.desarrollar.basebuilder.R.color.colorAccent);
        // The swipe fetch keeps the current filter; updateLayoutList stops the spinner when
        // results arrive.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.i(TAG, "swipeRefreshLayout : onRefresh");

                activity.requestForFilteredBuilderHallLayouts(levelValue, tagValue, sortValue);
            }
        });

        rvLayouts = (RecyclerView) view.findViewById(R.id.rv_fr_explore_strategies);

        // Remote Config flags are read once here and passed to the adapter constructor, so later
        // changes don't reach this adapter.
        boolean isNativeAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("native_ad_enabled");
        boolean isCardDownloadEnabled = FirebaseRemoteConfig.getInstance().getBoolean("card_download_enabled");

        layoutAdapter = new LayoutAdapter(activity, mViewId, isCardDownloadEnabled, isNativeAdEnabled);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(activity, R.dimen.item_offset);
        rvLayouts.addItemDecoration(itemOffsetDecoration);
        // Called only after the adapter exists, since updateView returns without attaching
        // anything when the adapter or RecyclerView is null.
        updateView(mViewId);
        layoutAdapter.setListener(new LayoutAdapter.OnLayoutChildItemClickListener() {

            @Override
            public void onDeleteClicked(Layout layout) {

            }

            // Like the other item actions, this checks connectivity first and shows a toast
            // instead when offline.
            @Override
            public void onDisLikeClicked(Layout layout) {

                LogUtils.LOGI(TAG, "onDislikeClicked");

                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null) {
                        activity.recordEvent("click_dislike", "layout_item","click_dislike", layout.getHallType(), layout.getLevel());
                        activity.makeDislikeRequest(layout);
                    }
                } else {
                    Toast.makeText(activity, getString(io.desarrollar.basebuilder.R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onDownloadClicked(Layout layout) {
                LogUtils.LOGI(TAG, "onDownloadClicked");
                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null && layout != null) {
                        activity.recordEvent("click_download", "layout_item","click_download", layout.getHallType(), layout.getLevel());
                        activity.launchCOC(layout.getDeepLink());
                    }
                } else {
                    Toast.makeText(activity, getString(io.desarrollar.basebuilder.R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFavouriteClicked(Layout layout) {
                LogUtils.LOGI(TAG, "onFavouriteClicked");
                if (NetworkUtils.hasConnectivity(activity)) {
                    if (layout != null) {
                        activity.recordEvent("click_favorite", "layout_item","click_favorite", layout.getHallType(), layout.getLevel());
                        activity.makeFavouriteRequest(layout);
                    }
                } else {
                    Toast.makeText(activity, getString(io.desarrollar.basebuilder.R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onImageClicked(Layout layout) {

                LogUtils.LOGI(TAG, "onImageClicked");
                if (NetworkUtils.hasConnectivity(activity)) {
                    activity.gotoLayoutDetailsScreen(layout, BaseActivity.Screen.BuilderHallScreen, BaseActivity.REQUEST_CODE_DETAILS_LAYOUT_CHANGED);
                } else {
                    Toast.makeText(activity, getString(io.desarrollar.basebuilder.R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLikeClicked(Layout layout) {

                LogUtils.LOGI(TAG, "onLikeClicked");

                if (NetworkUtils.hasConnectivity(activity)) {
                    if (activity != null) {
                        activity.recordEvent("click_like", "layout_item", "click_like", layout.getHallType(), layout.getLevel());
                        activity.makeLikeRequest(layout);
                    }
                } else {
                    Toast.makeText(activity, getString(io.desarrollar.basebuilder.R.string.cbd_toast_text_internet_connection_disabled), Toast.LENGTH_SHORT).show();
                }
            }
        });

        filterBar = (CardView) view.findViewById(R.id.filterBar);
        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter dialog preselected with the current positions and passes this
                // fragment with the level, tag and sort choices.
                activity.recordEvent("open_filter", "layout_filter_bh", "click_filter_open");

                String bhLevels[] = getResources().getStringArray(R.array.filter_enemy_bh_level_items);
                String tags[] = activity.mAccount.getAvailableTagsForFilter();
                String sorts[] = getResources().getStringArray(R.array.filter_layout_sort_items);

                DialogUtils.showFilterDialog(activity, levelPosition, tagPosition, sortPosition, bhLevels, tags, sorts, BuilderHallFragment.this);
            }
        });
        btnClearFilter = (ImageView) view.findViewById(R.id.buttonClearFilter);
        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the same defaults as the field initializers: level 0, no tag, sort by
                // "upload_time".
                levelPosition = 0;
                tagPosition = 0;
                sortPosition = 0;
                levelValue = 0;
                tagValue = "";
                sortValue = "upload_time";
                tvSearch.setText(getString(R.string.cbd_text_layout_filter_all));
                tvSortBy.setText(getString(R.string.cbd_text_layout_filter_sort_by_date));

                // Reset so the next swipe refresh compares against an empty count.
                layoutCount = 0;
                activity.getAllFilteredBuilderHallLayouts(levelValue, tagValue, sortValue);
                activity.recordEvent("clear_filter", "layout_filter_bh", "click_filter_clear");
            }
        });
        btnRefresh = (ImageView)view.findViewById(R.id.buttonRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getAllFilteredBuilderHallLayouts(levelValue, tagValue, sortValue);
            }
        });
        // Looked up after the listeners are set; that works because the click handlers only use
        // them when clicked.
        tvSearch = (TextView)view.findViewById(R.id.textCurrentSearch);
        tvSortBy = (TextView)view.findViewById(R.id.textCurrentSortBy);
    }

    /**
     * Builds the label from the level and tag values: level 9 with tag "X" gives "Level 9-X",
     * level 0 with tag "X" gives "-X", and level 0 with no tag gives "All Layouts". sortText is
     * set by setLayoutFilterData just before this runs.
     */
    private void setFilterText() {
        filterText = "";
        if(levelValue>0) {
            filterText += "Level " + levelValue;
        }
        if(!TextUtils.isEmpty(tagValue)) {
            filterText += "-" + tagValue;
        }
        if(TextUtils.isEmpty(filterText)) {
            filterText = "All Layouts";
        }
        tvSearch.setText(filterText);
        tvSortBy.setText(sortText);
    }

    /**
     * Stops the bottom refresh spinner without touching the list.
     */
    public void hideSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        mViewId = sharedPref.getInt("layout_view_id", Constants.LIST_VIEW);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_builder_hall_layout, container, false);
        return view;
    }

    /**
     * The adapter only exists after initViews, so an earlier call does nothing.
     */
    public void refreshList(){
        if(layoutAdapter!= null){
            layoutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * spinnerPos must have at least three entries: level, tag and sort positions, in that order.
     * The level value is the position itself.
     */
    public void setLayoutFilterData(int[] spinnerPos) {
        levelPosition = spinnerPos[0];
        tagPosition = spinnerPos[1];
        sortPosition = spinnerPos[2];

        levelValue = levelPosition;
        // Position 0 means no tag. Any other position indexes the account's tag array, the same
        // array the dialog was built from.
        tagValue = tagPosition>0 ? activity.mAccount.getAvailableTagsForFilter()[tagPosition] : "";
        String sorts[] = getResources().getStringArray(R.array.filter_layout_sort_items);
        sortText = "Sort by " + sorts[sortPosition];
        // The sort label and sort value come from two resource arrays read at the same index, so
        // the arrays must stay in the same order.
        sortValue =  getResources().getStringArray(R.array.layout_sort_items_value)[sortPosition];
        setFilterText();

        layoutCount = 0;
        // If building or logging the analytics bundle throws, an error event is recorded instead
        // and the fetch below still runs.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "browse_th");
            bundle.putString("action", "click_filter_submit");
            bundle.putLong("level_value", levelValue);
            bundle.putString("sort_value", sortValue);
            bundle.putString("tag_value", tagValue);

            activity.recordEvent("submit_filter", bundle);
        } catch (Exception e) {
            activity.recordEvent("error", "browse_th", "error", "Failed to log analytics data for filter submit event");
        }
        activity.getAllFilteredBuilderHallLayouts(levelValue, tagValue, sortValue);
    }

    /**
     * Replaces the adapter contents with layoutList. layoutList must not be null, since its size
     * is read directly.
     */
    public void updateLayoutList(Account account, List<Layout> layoutList) {

        // The count is compared only when the update answers a swipe refresh. For example, if
        // layoutCount is 20 and 20 layouts arrive, the "no more layouts" toast shows; if 40
        // arrive, layoutCount becomes 40.
        if (swipeRefreshLayout.isRefreshing()) {

            swipeRefreshLayout.setRefreshing(false);
            if (layoutCount != layoutList.size()) {
                layoutCount = layoutList.size();
            } else {
                Toast.makeText(getActivity(), getString(io.desarrollar.basebuilder.R.string.cbd_toast_no_more_layout_text), Toast.LENGTH_SHORT).show();
            }
        }
        // An empty list shows the info container with a "not found" message and hides its progress
        // bar.
        if (layoutList.isEmpty()) {
            llInfoContainer.setVisibility(View.VISIBLE);
            mpbLoadLayout.setVisibility(View.INVISIBLE);
            tvInfoMessage.setText(io.desarrollar.basebuilder.R.string.cbd_text_layout_not_found);
        } else {
            llInfoContainer.setVisibility(View.GONE);
        }

        if (layoutAdapter != null) {
            // The account is set before the items are re-added so the rebound rows see it.
            layoutAdapter.setAccount(account);
            layoutAdapter.removeAll();
            layoutAdapter.addAll(layoutList);
            layoutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks a layout manager for the mode. Unknown ids, or a missing adapter or RecyclerView,
     * return before setAdapter and leave the list as it was.
     */
    public void updateView(int viewId){
        Log.e(TAG, "updateView: viewId : "+ viewId);

        // 1 = single column list, 2 = two column grid
        switch (viewId){
            case Constants.LIST_VIEW:
                if (layoutAdapter != null&&rvLayouts!=null) {
                    layoutAdapter.setViewId(Constants.LIST_VIEW);
                    rvLayouts.setLayoutManager(new LinearLayoutManager(activity));
                } else {
                    return;
                }
                break;
            case Constants.GRID_VIEW:
                if(layoutAdapter != null&&rvLayouts!=null){
                    layoutAdapter.setViewId(Constants.GRID_VIEW);
                    GridLayoutManager manager = new GridLayoutManager(activity,2);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Items whose view type is TYPE_FB_NATIVE_ADS or higher fill both grid
                            // columns; all others take one.
                            return (layoutAdapter.getItemViewType(position) >= LayoutAdapter.TYPE_FB_NATIVE_ADS)? 2:1;
                        }
                    });
                    rvLayouts.setLayoutManager(manager);
                }else {
                    return;
                }
                break;
            default:
                return;
        }
        rvLayouts.setAdapter(layoutAdapter);
    }
}
