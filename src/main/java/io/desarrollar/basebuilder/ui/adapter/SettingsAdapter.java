/*
 * Fills a ListView of settings rows from two string-array resources, with titles and descriptions
 * matched by index, and reuses row views through a ViewHolder kept in the view's tag. Only the
 * second row shows its switch, set from the stored show_controller preference, which counts as
 * true when unset. Toggling a switch writes that preference back.
 */
package io.desarrollar.basebuilder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.util.LogUtils;

/**
 * <h1>List Item Adapter</h1>
 */
public class SettingsAdapter extends ArrayAdapter<String> {
  private static final String TAG = SettingsAdapter.class.getSimpleName();

  private Context context;
  private String[] settingsTitleItems;
  private String[] settingsDesItems;

  public SettingsAdapter(Context context) {
    super(context, 0);

    this.context = context;
    this.settingsTitleItems = context.getResources().getStringArray(R.array.settings_titles);
    // Must have at least as many entries as the titles, because getView indexes both arrays by
    // position and getCount uses the titles' length.
    this.settingsDesItems = context.getResources().getStringArray(R.array.settings_descriptions);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return settingsTitleItems.length;
  }

  private LayoutInflater inflater;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.list_item_settings, parent, false);
      holder.title = (TextView) convertView.findViewById(R.id.tv_li_settings_title);
      holder.description = (TextView) convertView.findViewById(R.id.tv_li_settings_description);
      holder.switchCom = (SwitchCompat) convertView.findViewById(R.id.cs_li_settings_switch);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.title.setText(settingsTitleItems[position]);
    holder.description.setText(settingsDesItems[position]);
    // Row 0 hides its switch but keeps its space (INVISIBLE); row 1 shows it, checked to match the
    // stored preference.
    switch (position) {
      case 0:
        holder.switchCom.setVisibility(View.INVISIBLE);
        break;
      case 1:
        boolean showController = PreferenceBackend.getBooleanValueOf(context, "show_controller", true);
        holder.switchCom.setVisibility(View.VISIBLE);
        holder.switchCom.setChecked(showController);
        break;
      default:
        break;
    }

    // Replaced on every bind so a recycled view keeps a single listener; every row's switch writes
    // the same show_controller key.
    holder.switchCom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LogUtils.LOGW(TAG, "onCheckedChanged : isChecked : " + isChecked);
        holder.switchCom.setChecked(isChecked);

        PreferenceBackend.storeBooleanValueTo(context, "show_controller", isChecked);
      }
    });

    return convertView;
  }

  class ViewHolder {
    SwitchCompat switchCom;
    TextView title;
    TextView description;
  }
}
