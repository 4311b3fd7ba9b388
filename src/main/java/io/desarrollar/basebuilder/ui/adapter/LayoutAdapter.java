/*
 * Feeds a RecyclerView with layout rows mixed with native ad rows handled by the NativeAdsAdapter
 * base class. Callers fill the layout list through the synchronized mutators. The base class
 * converts between adapter positions and list indexes, so getItem and add with a position both go
 * through its conversion methods. onCreateViewHolder and onBindViewHolder split rows by view type:
 * ad rows go to the base class, and layout rows go to PublishStrategyViewHolder and bindData.
 * bindData fills every view from one Layout, and the viewId, account and downloadEnabled fields
 * decide what is shown and which buttons react. Each tappable view is tagged with that Layout so
 * its click handler can pass it to the listener.
 */
package io.desarrollar.basebuilder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Account;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.util.Constants;
import io.desarrollar.basebuilder.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to populate the list of Clash of Clans Layout .
 */

public class LayoutAdapter extends NativeAdsAdapter {

    private static final String TAG = "LayoutAdapter";
    /**
     * Edge length in dp of every icon that bindData draws.
     */
    private int iconSize = 22;
    /**
     * Display mode that bindData compares with Constants.LIST_VIEW and Constants.GRID_VIEW;
     * changed through setViewId.
     */
    private int viewId;
    /**
     * Account whose favourites, likes and dislikes colour the buttons; while it is null every
     * row's buttons are greyed and not clickable.
     */
    private
    @Nullable
    Account account;
    /**
     * Holds layouts only, never ad rows, so adapter positions reach it only after conversion by
     * the base class.
     */
    private List<Layout> layoutList = new ArrayList<>();
    /**
     * Used only to inflate tag views; row views are inflated from the parent's context in
     * onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * Receives the Layout of a tapped view; while null, the click handlers do nothing.
     */
    private OnLayoutChildItemClickListener listener;
    /**
     * Shows the download container, but only in list mode.
     */
    private boolean downloadEnabled;

    /**
     * The ad frequency and unique request settings are read from Firebase Remote Config as longs
     * and cast to int, so values outside the int range wrap. With ads false the ad manager is not
     * set up here.
     */
    public LayoutAdapter(Context context, int viewId, boolean downloadEnabled, boolean ads) {
        super(context);
        this.viewId = viewId;
        inflater = LayoutInflater.from(context);
        this.downloadEnabled = downloadEnabled;
        if (ads) {
            setupNativeAdsManager(context, "YOUR_NATIVE_AD_PLACEMENT_ID",
                    (int) FirebaseRemoteConfig.getInstance().getLong("native_ad_frequency"),
                    (int) FirebaseRemoteConfig.getInstance().getLong("native_ad_unique_request"));
        }
    }

    /**
     * removeAll, add and addAll change the list without notifying the RecyclerView, so the caller
     * has to notify afterwards or the rows and item count shown go stale. All mutators and getItem
     * lock on the adapter itself.
     */
    public synchronized void removeAll() {
        layoutList.clear();
    }

    public synchronized void add(Layout layout) {
        layoutList.add(layout);
    }

    /**
     * Unlike the other mutators this one notifies the insertion, at the adapter position of the
     * new layout past any ad rows. The position indexes the layout list, not the adapter positions
     * that include ad rows, and it must be between 0 and the list size or List.add throws.
     */
    public synchronized void add(Layout layout, int position) {
        layoutList.add(position, layout);
        notifyItemInserted(convertOrgPosition2AdPosition(position));
    }

    public synchronized void addAll(List<Layout> layouts) {
        layoutList.addAll(layouts);
    }

    /**
     * Takes an adapter position, which may count ad rows, and converts it to a list index before
     * reading; the log line runs on every bind.
     */
    public synchronized Layout getItem(int position) {
        Log.i(TAG, "getItem: called");
        return layoutList.get(convertAdPosition2OrgPosition(position));
    }

    /**
     * Takes effect the next time each row is bound; nothing is notified here.
     */
    public void setViewId(int id) {

        viewId = id;
    }

    /**
     * Like setViewId, this only affects rows bound after the call, because nothing is notified.
     */
    public void setAccount(@Nullable Account account) {
        this.account = account;
    }

    @Override
    public int getItemCount() {
        // The base class derives the row count from the layout list.
        return getItemCount(layoutList);
    }

    /**
     * Holds the views of one layout row. The five click handlers read the Layout that bindData
     * stored as each view's tag, so a click reports the layout bound to the row at that moment,
     * not the one the holder was first created for.
     */
    class PublishStrategyViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout flHallContainer;
        private LinearLayout llFavoriteContainer;
        private LinearLayout llLikeContainer;
        private LinearLayout llDislikeContainer;
        private LinearLayout llDownloadContainer;
        private LinearLayout llTags;
        private FrameLayout flImageFrame;
        private ImageView ivLayoutImage;
        private ImageView ivLayoutLevelIcon;
        private TextView tvAuthorName;
        private TextView tvTitle;
        private TextView tvLevel;
        private TextView tvTimestamp;
        private TextView tvFavouriteCount;
        private TextView tvLikeCount;
        private TextView tvDislikeCount;
        private ImageView ivFavourite;
        private ImageView ivLike;
        private ImageView ivDislike;
        private ImageView ivDownload;

        public PublishStrategyViewHolder(@NonNull View itemView) {
            super(itemView);

            flHallContainer = (FrameLayout) itemView.findViewById(R.id.fl_li_layout_hall_container);
            llFavoriteContainer = (LinearLayout) itemView.findViewById(R.id.ll_li_layout_favourite_container);
            llLikeContainer = (LinearLayout) itemView.findViewById(R.id.ll_li_layout_like_container);
            llDislikeContainer = (LinearLayout) itemView.findViewById(R.id.ll_li_layout_dislike_container);
            llDownloadContainer = (LinearLayout) itemView.findViewById(R.id.ll_li_layout_download_container);
            llTags = (LinearLayout) itemView.findViewById(R.id.ll_li_layout_tags);

            flImageFrame = (FrameLayout) itemView.findViewById(R.id.fl_li_layout_image_container);
            // The image frame is never disabled by bindData, so image taps reach the listener in
            // every account state, unlike the four action buttons.
            flImageFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Layout layout = (Layout) view.getTag();
                    if (listener != null)
                        listener.onImageClicked(layout);
                }
            });

            ivLayoutImage = (ImageView) itemView.findViewById(R.id.iv_li_layout_image);
            ivLayoutLevelIcon = (ImageView) itemView.findViewById(R.id.iv_li_layout_level_icon);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tv_li_layout_author_name);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_li_layout_title);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_li_layout_level);

            tvTimestamp = (TextView) itemView.findViewById(R.id.tv_li_layout_upload_time);

            tvFavouriteCount = (TextView) itemView.findViewById(R.id.tv_li_layout_favourite_count);
            tvLikeCount = (TextView) itemView.findViewById(R.id.tv_li_layout_like_count);
            tvDislikeCount = (TextView) itemView.findViewById(R.id.tv_li_layout_dislike_count);

            ivFavourite = (ImageView) itemView.findViewById(R.id.iv_li_layout_favourite);
            ivFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Layout layout = (Layout) view.getTag();
                    if (listener != null)
                        listener.onFavouriteClicked(layout);
                }
            });

            ivLike = (ImageView) itemView.findViewById(R.id.iv_li_layout_like);
            ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Layout layout = (Layout) view.getTag();
                    if (listener != null)
                        listener.onLikeClicked(layout);
                }
            });

            ivDislike = (ImageView) itemView.findViewById(R.id.iv_li_layout_dislike);
            ivDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Layout layout = (Layout) view.getTag();
                    if (listener != null)
                        listener.onDisLikeClicked(layout);
                }
            });

            ivDownload = (ImageView) itemView.findViewById(R.id.iv_li_layout_download);
            ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Layout layout = (Layout) view.getTag();
                    if (listener != null)
                        listener.onDownloadClicked(layout);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // View type TYPE_FB_NATIVE_ADS marks an ad row, as in onCreateViewHolder.
        if (holder.getItemViewType() != TYPE_FB_NATIVE_ADS) {
            bindData(holder, position);
        } else onBindAdViewHolder(holder, context);

    }

    /**
     * Casts to PublishStrategyViewHolder, so it must only get holders of non-ad view types, as
     * onBindViewHolder ensures. The position is an adapter position, which getItem converts.
     */
    public void bindData(RecyclerView.ViewHolder genericHolder, int position) {
        PublishStrategyViewHolder holder = (PublishStrategyViewHolder) genericHolder;

        Layout currentLayout = getItem(position);

        // With no thumbnail URL a recycled holder drops the previous layout's picture and any
        // load still on its way, and shows the placeholder.
        if (!TextUtils.isEmpty(currentLayout.getThumbImgUrl()))
            Picasso.get().load(currentLayout.getThumbImgUrl())
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .centerCrop()
                    .into(holder.ivLayoutImage);
        else
            Picasso.get().load((String) null).placeholder(R.drawable.placeholder).into(holder.ivLayoutImage);

        // getHallType must not be null; any value other than "th" is drawn as a builder hall, both
        // for this background and for the level text and icon below.
        if (currentLayout.getHallType().equals("th"))
            holder.flHallContainer.setBackgroundResource(R.drawable.bg_th_level);
        else
            holder.flHallContainer.setBackgroundResource(R.drawable.bg_bh_level);


        // getAuthor must not be null; an empty or null village name falls back to the unknown
        // string resource.
        if (!TextUtils.isEmpty(currentLayout.getAuthor().getVillageName()))
            holder.tvAuthorName.setText("" + currentLayout.getAuthor().getVillageName());
        else
            holder.tvAuthorName.setText("" + context.getString(R.string.cbd_text_unknown));

        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        holder.tvTitle.setText("" + currentLayout.getTitle());

        if (currentLayout.getHallType().equals("th")) {
            holder.tvLevel.setText("For TownHall " + currentLayout.getLevel());

            // Levels 1 to 12 each have their own town hall icon; any other level, such as 0 or 13,
            // gets icon_town_hall_normal while the text still prints the number, e.g. "For
            // TownHall 13".
            switch (currentLayout.getLevel()) {
                case 1:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_1);
                    break;
                case 2:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_2);
                    break;
                case 3:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_3);
                    break;
                case 4:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_4);
                    break;
                case 5:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_5);
                    break;
                case 6:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_6);
                    break;
                case 7:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_7);
                    break;
                case 8:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_8);
                    break;
                case 9:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_9);
                    break;
                case 10:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_10);
                    break;
                case 11:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_11);
                    break;
                case 12:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_12);
                    break;
                default:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_town_hall_normal);
            }
        } else {
            // Builder halls follow the same scheme with fewer icons.
            holder.tvLevel.setText("For BuilderHall " + currentLayout.getLevel());

            // Only levels 1 to 9 have a builder hall icon, so level 10 shows
            // icon_builder_hall_normal next to "For BuilderHall 10".
            switch (currentLayout.getLevel()) {
                case 1:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_1);
                    break;
                case 2:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_2);
                    break;
                case 3:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_3);
                    break;
                case 4:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_4);
                    break;
                case 5:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_5);
                    break;
                case 6:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_6);
                    break;
                case 7:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_7);
                    break;
                case 8:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_8);
                    break;
                case 9:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_9);
                    break;
                default:
                    holder.ivLayoutLevelIcon.setImageResource(R.drawable.icon_builder_hall_normal);
            }
        }

        // Counts are turned into strings by concatenation, since setText with a bare int would be
        // read as a string resource id.
        holder.tvFavouriteCount.setText("" + currentLayout.getFavoriteCount());
        holder.tvLikeCount.setText("" + currentLayout.getRatingUpCount());
        holder.tvDislikeCount.setText("" + currentLayout.getRatingDownCount());

        // DisplayUtils.getCreatedTime turns the upload time into the shown text; the view may
        // still be hidden by the grid branch below.
        holder.tvTimestamp.setText("" + DisplayUtils.getCreatedTime(currentLayout.getUploadTime()));

        // clear tags left over from a recycled view
        holder.llTags.removeAllViews();
        // getTags must not be null; an empty list leaves the just-cleared container empty.
        if (currentLayout.getTags().size() > 0) {
            for (String tag : currentLayout.getTags()) {
                // Inflated without a parent, so the tag view's own layout params are dropped and
                // are set here instead. setMargins takes pixels, so the gap of 5 on each side is
                // not scaled by screen density.
                TextView textView = (TextView) inflater.inflate(R.layout.view_tag, null);
                textView.setText("" + tag);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(layoutParams);
                holder.llTags.addView(textView);
            }
        }

        IconicsDrawable likeIcon = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_up).color(Color.GRAY).sizeDp(iconSize);
        holder.ivLike.setImageDrawable(likeIcon);

        IconicsDrawable dislikeIcon = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_down).color(Color.GRAY).sizeDp(iconSize);
        holder.ivDislike.setImageDrawable(dislikeIcon);

        // A viewId other than LIST_VIEW or GRID_VIEW leaves the timestamp and download visibility
        // as the recycled row had them. In grid mode the download container is hidden even when
        // downloadEnabled is true.
        switch (viewId) {

            case Constants.LIST_VIEW:
                holder.tvTimestamp.setVisibility(View.VISIBLE);
                if (downloadEnabled)
                    holder.llDownloadContainer.setVisibility(View.VISIBLE);
                else
                    holder.llDownloadContainer.setVisibility(View.GONE);
                break;

            case Constants.GRID_VIEW:
                holder.tvTimestamp.setVisibility(View.GONE);
                holder.llDownloadContainer.setVisibility(View.GONE);
                break;
        }

        // The buttons react only when an account is set and the layout is PUBLISHED. Every other
        // case greys all four icons with grey300 and turns clicking off, which overrides the
        // clickable flag that setOnClickListener set in the holder.
        if (account != null) {
            // For a published layout each icon is chosen by the layout's id: filled in
            // colorPrimary when the account holds that favourite, like or dislike, otherwise
            // outlined in grey600.
            if (currentLayout.getStatus() == Layout.Status.PUBLISHED) {
                if (account.isFavourite(currentLayout.getId()))
                    holder.ivFavourite.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart).color(context.getResources().getColor(R.color.colorPrimary)).sizeDp(iconSize));
                else
                    holder.ivFavourite.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart_o).color(context.getResources().getColor(R.color.grey600)).sizeDp(iconSize));

                if (account.isLiked(currentLayout.getId()))
                    holder.ivLike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_up).color(context.getResources().getColor(R.color.colorPrimary)).sizeDp(iconSize));
                else
                    holder.ivLike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_o_up).color(context.getResources().getColor(R.color.grey600)).sizeDp(iconSize));

                if (account.isDisliked(currentLayout.getId()))
                    holder.ivDislike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_down).color(context.getResources().getColor(R.color.colorPrimary)).sizeDp(iconSize));
                else
                    holder.ivDislike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_o_down).color(context.getResources().getColor(R.color.grey600)).sizeDp(iconSize));

                // The download icon is drawn in grey100 whatever the account holds for this
                // layout.
                holder.ivDownload.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_download).color(context.getResources().getColor(R.color.grey100)).sizeDp(iconSize));

                holder.ivFavourite.setClickable(true);
                holder.ivLike.setClickable(true);
                holder.ivDislike.setClickable(true);
                holder.ivDownload.setClickable(true);
            } else {
                holder.ivFavourite.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart_o).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));
                holder.ivLike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_o_up).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));
                holder.ivDislike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_o_down).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));
                holder.ivDownload.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_download).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));

                holder.ivFavourite.setClickable(false);
                holder.ivLike.setClickable(false);
                holder.ivDislike.setClickable(false);
                holder.ivDownload.setClickable(false);
            }
        } else {
            holder.ivFavourite.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart_o).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));
            holder.ivLike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_o_up).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));
            holder.ivDislike.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_thumbs_o_down).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));
            holder.ivDownload.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_download).color(context.getResources().getColor(R.color.grey300)).sizeDp(iconSize));

            holder.ivFavourite.setClickable(false);
            holder.ivLike.setClickable(false);
            holder.ivDislike.setClickable(false);
            holder.ivDownload.setClickable(false);
        }

        // Tags are set on every bind so that a recycled holder's click handlers report this layout
        // and not an earlier one.
        holder.flImageFrame.setTag(currentLayout);
        holder.ivFavourite.setTag(currentLayout);
        holder.ivLike.setTag(currentLayout);
        holder.ivDislike.setTag(currentLayout);
        holder.ivDownload.setTag(currentLayout);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Anything except view type TYPE_FB_NATIVE_ADS is a layout row; ad rows go to the ad holder
        // from the base class.
        if (viewType != TYPE_FB_NATIVE_ADS) {
            // Inflated with attachToRoot false, so the parent's layout params apply and the
            // RecyclerView itself adds the row.
            View listLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);
            return new PublishStrategyViewHolder(listLayout);
        } else return onCreateAdViewHolder(parent);
    }

    /**
     * Callbacks for taps on a layout row; each receives the Layout bound to the tapped view at tap
     * time.
     */
    public interface OnLayoutChildItemClickListener {

        void onImageClicked(Layout layout);

        void onFavouriteClicked(Layout layout);

        void onLikeClicked(Layout layout);

        void onDisLikeClicked(Layout layout);

        void onDownloadClicked(Layout layout);

        void onDeleteClicked(Layout layout);
    }

    /**
     * Replacing or clearing the listener affects rows already on screen at once, because every
     * handler reads this field when clicked.
     */
    public void setListener(OnLayoutChildItemClickListener listener) {
        this.listener = listener;
    }
}
