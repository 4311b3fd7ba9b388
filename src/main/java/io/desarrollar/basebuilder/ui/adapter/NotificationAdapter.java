/*
 * Binds a list of BBNotification objects to notification cards in a RecyclerView. Each card shows
 * the title, the body, a relative time made from the timestamp, and an icon with a background
 * colour chosen by the notification's type; read notifications are drawn in a lighter grey. The
 * adapter works directly on the list passed to its constructor, and addAll, removeAll and clear
 * change that list in place. Click handlers are set once per view holder. onBindViewHolder stores
 * the bound notification as the tag of the card and of the overflow icon, and the handlers read it
 * back and pass it to the OnItemClickListener set through setListener, which may be null.
 */
package io.desarrollar.basebuilder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.BBNotification;
import io.desarrollar.basebuilder.util.DisplayUtils;

import java.util.Collection;
import java.util.List;

/**
 * <h1>List Item Adapter</h1>
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
  private Context mContext;
  /**
   * The constructor stores this reference without copying it, so items the caller adds or removes
   * show up in getItemCount; a null list makes getItemCount throw.
   */
  private List<BBNotification> mNotificationList;
  /**
   * Size in dp for the type icons; the overflow icon uses a fixed 30 dp instead.
   */
  private int iconSize = 24;
  /**
   * May stay null; every click path checks it and then does nothing.
   */
  private OnItemClickListener listener;

  @Override
  public int getItemCount() {
    return mNotificationList.size();
  }

  public NotificationAdapter(Context context, List<BBNotification> notificationList) {
    this.mContext = context;
    this.mNotificationList = notificationList;
  }

  @Override
  public void onBindViewHolder(NotificationViewHolder holder, int position) {
    BBNotification notification = mNotificationList.get(position);
    holder.title.setText(notification.getTitle());
    holder.body.setText(notification.getBody());
    holder.time.setText(DisplayUtils.getCreatedTime(notification.getTimestamp()));
    // Four types get a FontAwesome glyph in light grey on a coloured background. The three link
    // types (video, page, web URL) use drawables on a light grey background.
    switch(notification.getType()) {
      case LAYOUT_APPROVED:
        holder.bgIcon.setImageResource(R.color.md_green_300);
        holder.icon.setImageDrawable(new IconicsDrawable(mContext)
            .icon(FontAwesome.Icon.faw_smile_o).colorRes(R.color.md_grey_100).sizeDp(iconSize));
        break;
      case LAYOUT_REJECTED:
        holder.bgIcon.setImageResource(R.color.md_red_300);
        holder.icon.setImageDrawable(new IconicsDrawable(mContext)
            .icon(FontAwesome.Icon.faw_frown_o).colorRes(R.color.md_grey_100).sizeDp(iconSize));
        break;
      case NEW_COMMENT_ON_LAYOUT:
        holder.bgIcon.setImageResource(R.color.md_orange_300);
        holder.icon.setImageDrawable(new IconicsDrawable(mContext)
            .icon(FontAwesome.Icon.faw_comment).colorRes(R.color.md_grey_100).sizeDp(iconSize));
        break;
      case ASK_TRANSLATION:
        holder.bgIcon.setImageResource(R.color.md_blue_300);
        holder.icon.setImageDrawable(new IconicsDrawable(mContext)
            .icon(FontAwesome.Icon.faw_pencil_square).colorRes(R.color.md_grey_100).sizeDp(iconSize));
        break;
      case YOUTUBE_VIDEO:
        holder.bgIcon.setImageResource(R.color.md_grey_200);
        holder.icon.setImageResource(R.drawable.ic_youtube);
        break;
      case FACEBOOK_PAGE:
        holder.bgIcon.setImageResource(R.color.md_grey_200);
        holder.icon.setImageResource(R.drawable.ic_facebook);
        break;
      case WEB_URL:
        holder.bgIcon.setImageResource(R.color.md_grey_200);
        holder.icon.setImageResource(R.drawable.ic_web);
        break;
    }
    // Read notifications use grey 400 for the text and the overflow icon, and unread ones use the
    // darker grey 600. Both branches set every colour, because a recycled holder keeps the colours
    // of the last item bound to it.
    if (notification.isRead()) {
      holder.title.setTextColor(mContext.getResources().getColor(R.color.md_grey_400));
      holder.body.setTextColor(mContext.getResources().getColor(R.color.md_grey_400));
      holder.time.setTextColor(mContext.getResources().getColor(R.color.md_grey_400));
      holder.moreIcon.setImageDrawable(new IconicsDrawable(mContext)
          .icon(FontAwesome.Icon.faw_ellipsis_v).colorRes(R.color.md_grey_400).sizeDp(30));
    } else {
      holder.title.setTextColor(mContext.getResources().getColor(R.color.md_grey_600));
      holder.body.setTextColor(mContext.getResources().getColor(R.color.md_grey_600));
      holder.time.setTextColor(mContext.getResources().getColor(R.color.md_grey_600));
      holder.moreIcon.setImageDrawable(new IconicsDrawable(mContext)
          .icon(FontAwesome.Icon.faw_ellipsis_v).colorRes(R.color.md_grey_600).sizeDp(30));
    }

    // The tags carry the bound item to the click listeners built in the holder's constructor, so a
    // recycled holder reports its current notification, not the one it was created for.
    holder.moreIcon.setTag(notification);
    holder.bgCard.setTag(notification);
  }

  @Override
  public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
    return new NotificationViewHolder(view);
  }

  /**
   * Changes the list only and calls no notify method, so the RecyclerView shows the change once
   * the caller notifies the adapter.
   */
  public synchronized void addAll(Collection<? extends BBNotification> c) {
    mNotificationList.addAll(c);
  }

  /**
   * Has the same effect as clear.
   */
  public synchronized void removeAll() {
    mNotificationList.clear();
  }

  public synchronized void clear() {
    mNotificationList.clear();
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  class NotificationViewHolder extends RecyclerView.ViewHolder {
    public ImageView bgIcon;
    public ImageView icon;
    public TextView title;
    public TextView body;
    public TextView time;
    public ImageView moreIcon;
    public CardView bgCard;

    public NotificationViewHolder(View itemView) {
      super(itemView);
      bgIcon = (ImageView) itemView.findViewById(R.id.iv_li_notification_bg_icon);
      icon = (ImageView) itemView.findViewById(R.id.iv_li_notification_icon);
      title = (TextView) itemView.findViewById(R.id.tv_li_notification_title);
      body = (TextView) itemView.findViewById(R.id.tv_li_notification_body);
      time = (TextView) itemView.findViewById(R.id.tv_li_notification_time);
      moreIcon = (ImageView) itemView.findViewById(R.id.iv_li_notification_more_icon);
      moreIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Read once when the menu opens and captured as final, so the menu acts on this
          // notification even if the holder is rebound before an item is picked.
          final BBNotification clashNotification = (BBNotification) v.getTag();

          PopupMenu popup = new PopupMenu(mContext, v);
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.menu_list_item_notification, popup.getMenu());

          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              // Every menu item, known or not, is reported as handled by returning true.
              switch (item.getItemId()) {
                case R.id.menu_li_notification_delete:
                  if (listener != null) {
                    listener.onDeleteClicked(clashNotification);
                  }
                  break;
                case R.id.menu_li_notification_mark_read:
                  if (listener != null) {
                    listener.onMarkAsReadClicked(clashNotification);
                  }
                  break;
              }
              return true;
            }
          });
          popup.show();
        }
      });

      bgCard = (CardView) itemView.findViewById(R.id.cv_notification);
      // A tap anywhere on the card reports the card's tagged notification through onItemClicked.
      bgCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          BBNotification notification = (BBNotification) v.getTag();
          if (listener != null) {
            listener.onItemClicked(notification);
          }
        }
      });
    }
  }

  /**
   * Callbacks for the two overflow menu actions and for a tap on the card; each receives the
   * notification bound to that row at the time of the click.
   */
  public interface OnItemClickListener {
    void onDeleteClicked(BBNotification bbNotification);

    void onMarkAsReadClicked(BBNotification bbNotification);

    void onItemClicked(BBNotification bbNotification);
  }
}
