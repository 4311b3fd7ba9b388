package io.desarrollar.basebuilder.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import io.desarrollar.basebuilder.R;

/**
 * Shows the app name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
        setupToolbar(getString(R.string.cbd_screen_title_about));
        recordScreenView(TAG);

        ((TextView) findViewById(R.id.tv_ac_about_app_name)).setText(R.string.app_name);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.tv_ac_about_version)).setText(getString(R.string.cbd_text_app_version, pInfo.versionName, pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                recordEvent("click_back_action_bar", "about", "click_back");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
