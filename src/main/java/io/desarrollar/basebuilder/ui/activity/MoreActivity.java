/*
 * Shows a list of four links (connect page, help, privacy policy and about) and opens the matching
 * screen when a row is tapped, logging an analytics event for each. Both the device back button
 * and the toolbar Up button return RESULT_OK and log their own event. A RESULT_OK result for
 * request code 5001 triggers a fullscreen ad.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.ui.adapter.MoreAdapter;
import io.desarrollar.basebuilder.util.LogUtils;

public class MoreActivity extends BaseActivity {

    private static final String TAG = MoreActivity.class.getSimpleName();
    private ListView lvMore;
    private MoreAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_more);
        setupToolbar(getString(R.string.cbd_screen_title_more));
        initViews();
        // Each opening of this screen bumps the ad counter before any row is tapped.
        incrementAdShowCounter();
        recordScreenView(TAG);
    }

    public void initViews() {
        lvMore = findViewById(R.id.lv_more_list);
        adapter = new MoreAdapter(this);
        lvMore.setAdapter(adapter);
        lvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.LOGI(TAG, "onItemClick : called");
                String eventName = null;
                String eventAction = null;
                // The case numbers assume MoreAdapter lists its rows in this order; reordering the
                // adapter changes which screen each row opens.
                switch (position) {

                    case 0:

                        // Connect with us
                        launchBrowser();
                        eventName = "navigate_connect_with_us";
                        eventAction = "click_connect_with_us";

                        break;

                    case 1:

                        // Help && FAQs
                        gotoWebViewScreen(getString(R.string.cbd_screen_title_help_faqs), true, false, "");
                        eventName = "navigate_help";
                        eventAction = "click_help";

                        break;

                    case 2:

                        // Privacy Policy
                        gotoWebViewScreen(getString(R.string.cbd_screen_title_privacy_policy), false, true, "");
                        eventName = "navigate_privacy_policy";
                        eventAction = "click_privacy_policy";

                        break;

                    case 3:

                        // About
                        gotoAboutScreen();
                        eventName = "navigate_about";
                        eventAction = "click_about";

                        break;

                    // Any other position returns before recordEvent, so no event is logged with a
                    // null name or action.
                    default:
                        return;
                }
                recordEvent(eventName, "navigation", eventAction);
            }
        });
    }

    /**
     * Opens the external page in whichever app handles ACTION_VIEW for the URL.
     */
    private void launchBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.social.example/app-page-1000"));
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returns RESULT_OK like the device back button, so the caller gets the same
                // result whichever way the user leaves.
                Intent upIntent = new Intent();
                setResult(RESULT_OK, upIntent);

                finish();
                recordEvent("click_back_action_bar", "More", "click_back");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        recordEvent("click_back_device", "More", "click_back");
        super.onBackPressed();
    }

    /**
     * Clearing the view and adapter references lets them be collected even if something still
     * holds this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        lvMore = null;
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
        // Only a successful result for request code 5001 shows the ad; any other result is ignored
        // here after the base class has seen it.
        if (resultCode == RESULT_OK && requestCode == 5001) {
            showOnlyFullscreenAd(true);
        }
    }

}
