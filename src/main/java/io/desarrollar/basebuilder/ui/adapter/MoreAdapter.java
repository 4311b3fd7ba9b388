/*
 * Backs a list of menu rows whose titles come from the more_list_items string array resource and
 * whose icons are picked by position in getView. getCount reads that array, so ArrayAdapter's own
 * item list, which stays empty, plays no part. Row views are reused through a ViewHolder kept in
 * each view's tag.
 */
package io.desarrollar.basebuilder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.desarrollar.basebuilder.R;

/**
 * An ArrayAdapter for the More list items.
 *
 * @see {@link android.widget.ArrayAdapter}
 */
public class MoreAdapter extends ArrayAdapter<String> {

    private static final String TAG = "MoreAdapter";
    private String[] moreItems;
    private LayoutInflater inflater;
    private Context context;

    public MoreAdapter(Context context) {
        super(context, 0);

        this.context = context;
        // Read once here; its length is what getCount reports.
        moreItems = context.getResources().getStringArray(R.array.more_list_items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return moreItems.length;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // A row is inflated only when no recycled view is passed in; otherwise the holder from the
        // tag saves repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_more, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_li_more_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.tv_li_more_item_title);

            convertView.setTag(holder);

        } else holder = (ViewHolder) convertView.getTag();

        // Positions 0 to 3 each get a 24 dp grey700 icon and their title. A position past 3 gets
        // neither, so a recycled row there keeps the icon and text of the row it last showed.
        switch (position) {
            case 0:
                holder.icon.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_facebook_square).color(context.getResources().getColor(R.color.grey700)).sizeDp(24));
                holder.text.setText(moreItems[position]);
                break;

            case 1:
                holder.icon.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_question_circle).color(context.getResources().getColor(R.color.grey700)).sizeDp(24));
                holder.text.setText(moreItems[position]);
                break;

            case 2:
                holder.icon.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_briefcase).color(context.getResources().getColor(R.color.grey700)).sizeDp(24));
                holder.text.setText(moreItems[position]);
                break;

            case 3:
                holder.icon.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle).color(context.getResources().getColor(R.color.grey700)).sizeDp(24));
                holder.text.setText(moreItems[position]);
                break;

        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
