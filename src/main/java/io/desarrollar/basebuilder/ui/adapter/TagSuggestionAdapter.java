/*
 * Shows an array of tag strings in a suggestion list, one row per entry, with the entry's text and
 * its index in the array. Row views are reused through a ViewHolder kept in the view's tag.
 */
package io.desarrollar.basebuilder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.desarrollar.basebuilder.R;

public class TagSuggestionAdapter extends ArrayAdapter<String> {
  private static final String TAG = TagSuggestionAdapter.class.getSimpleName();

  private Context context;

  private String[] tagItems;

  public TagSuggestionAdapter(Context context, String[] tagItems) {
    super(context, 0, tagItems);

    this.context = context;
    this.tagItems = tagItems;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // Counts from the array given to the constructor. The base adapter also receives that array,
    // but row content comes only from this field.
    return tagItems.length;
  }

  private LayoutInflater inflater;

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.list_item_tag_suggestion, parent, false);
      holder.name = (TextView) convertView.findViewById(R.id.tv_li_tag_name);
      holder.count = (TextView) convertView.findViewById(R.id.tv_li_tag_count);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // String concatenation shows a null entry as the text null. The second view shows the
    // zero-based position, not a count.
    holder.name.setText("" + tagItems[position]);
    holder.count.setText("" + position);

    return convertView;
  }

  class ViewHolder {
    TextView name;
    TextView count;
  }

}
