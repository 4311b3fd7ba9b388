package io.desarrollar.basebuilder.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.desarrollar.basebuilder.R;

/**
 * Web page screen (help & FAQs, privacy policy). Opened through gotoWebViewScreen; when no URL is
 * given the page is picked from the help / privacy flags.
 */
public class ContentActivity extends BaseActivity {

    private static final String TAG = ContentActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_content);

        String title = getIntent().getStringExtra("extra_screen_title");
        String url = getIntent().getStringExtra("extra_web_url");
        if (TextUtils.isEmpty(url)) {
            if (getIntent().getBooleanExtra("extra_is_help_and_faqs", false)) {
                url = getString(R.string.url_help_and_faqs);
            } else if (getIntent().getBooleanExtra("extra_is_privacy_policy", false)) {
                url = getString(R.string.url_privacy_policy);
            }
        }

        setupToolbar(title);
        recordScreenView(TAG);

        WebView webView = (WebView) findViewById(R.id.wv_ac_content);
        // Links followed inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                recordEvent("click_back_action_bar", "content", "click_back");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
