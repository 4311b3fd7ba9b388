/*
 * Tests the start-up work and configuration-driven features of the home screen, with the config
 * server answering from a temporary JSON file named by a system property. Before the tests, the
 * class points that property at CONFIG; afterwards it restores the previous value. Its static
 * helpers write config files, push a new config through the FCM handler, launch the home screen,
 * find dialogs by title and read the Firebase Messaging topic queue, and the other test classes
 * reuse them. The tests cover topics, the banner, native ad rows, interstitial counting, the rate
 * dialog, sharing and crash reporting.
 */
package io.desarrollar.basebuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.NativeAdLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.MoreActivity;
import io.desarrollar.basebuilder.util.NotificationHandlers;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote Config at app start and its topics, banner, native and interstitial ads, the
 * rate dialog, share, analytics and error reports. The config server answers with CONFIG.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAdsTest {

    /**
     * Name of the system property that holds the path of the JSON file served as the remote
     * config; other test classes import it.
     */
    static final String CONFIG_SETTING = "basebuilder.remoteconfig.file";
    /**
     * Every value is a JSON string, yet the tests read them back typed: interstitial_ad_interval
     * comes out as getLong 2, and native_ad_frequency 3 places an ad row after every three
     * layouts.
     */
    private static final String CONFIG = "{\"subscription\": \"news, events\", \"interstitial_ad_interval\": \"2\","
            + " \"native_ad_enabled\": \"true\", \"native_ad_frequency\": \"3\"}";

    private static String previousConfig;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serveConfig() throws Exception {
        previousConfig = System.getProperty(CONFIG_SETTING);
        System.setProperty(CONFIG_SETTING, writeConfig(CONFIG));
    }

    @AfterClass
    public static void restoreConfig() {
        setConfig(previousConfig);
    }

    /**
     * A null path clears the property instead of setting it, because System.setProperty rejects
     * null values.
     */
    static void setConfig(String path) {
        if (path == null) {
            System.clearProperty(CONFIG_SETTING);
        } else {
            System.setProperty(CONFIG_SETTING, path);
        }
    }

    static String writeConfig(String json) throws Exception {
        // Each call creates a new temporary file, which is removed when the JVM exits, so earlier
        // configs stay readable as long as something still points at them.
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /** The server's config changes and a fetch_config_instant push makes the app fetch it. */
    static void pushNewConfig(String json) throws Exception {
        // Remembers the path being served now, so that only the fetch this push triggers reads the
        // new file.
        String served = System.getProperty(CONFIG_SETTING);
        System.setProperty(CONFIG_SETTING, writeConfig(json));
        try {
            Bundle push = new Bundle();
            // fetch_config_instant is the notification type the handler answers by fetching the
            // config at once.
            push.putString("notification_type", "fetch_config_instant");
            NotificationHandlers.handeFCM(RuntimeEnvironment.getApplication(), push);
            // The fetch must finish here, before the finally block points the property back;
            // otherwise the fetch could read the old file.
            TestSupport.idle();
        } finally {
            setConfig(served);
        }
    }

    /** A launch from the launcher: the home screen, loaded. */
    static MainActivity launchHome() {
        // No launch intent is given; setup takes the activity through create, start and resume,
        // and idling then runs the loading it queued.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return home;
    }

    /**
     * Matches by comparing the title text with the resolved string. Dismissed dialogs are
     * included, so callers check isShowing separately.
     */
    static List<MaterialDialog> dialogsTitled(int titleId) {
        List<MaterialDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && RuntimeEnvironment.getApplication().getString(titleId)
                    .equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                found.add((MaterialDialog) dialog);
            }
        }
        return found;
    }

    /** The topic (un)subscriptions Firebase Messaging has queued for its server. */
    static List<String> topicOperations() {
        // Entries look like "S!news" to subscribe and "U!news" to unsubscribe. An empty queue
        // gives a list holding one empty string, not an empty list.
        return Arrays.asList(RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").split(","));
    }

    @Test
    public void appStartSetsUpFontVectorsRemoteConfigAndLocaleTopic() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("news, events", config.getString("subscription"));
        assertEquals(2, config.getLong("interstitial_ad_interval"));
        // maximum_layout_loads is absent from CONFIG, so the 10 must come from the defaults set at
        // start-up.
        assertEquals(10, config.getLong("maximum_layout_loads"));
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
        // The test runs in English, which gives the locale topic locale_en.
        assertTrue(topicOperations().contains("S!locale_en"));

        MainActivity home = launchHome();
        TextView filterText = home.findViewById(R.id.textCurrentSearch);
        // Calligraphy's TypefaceUtils caches loaded typefaces, so getting the very same instance
        // shows that the view uses this font file.
        assertSame(TypefaceUtils.load(app.getAssets(), "fonts/proxima_nova_regular.otf"), filterText.getTypeface());
    }

    @Test
    public void topicsFollowTheConfigSubscriptionList() throws Exception {
        // The spaces after the commas in "news, events" are trimmed, which gives the topics news
        // and events.
        assertTrue(topicOperations().containsAll(Arrays.asList("S!news", "S!events")));

        pushNewConfig("{\"subscription\": \"events,sports\"}");
        List<String> operations = topicOperations();
        // events was already subscribed, so the new list queues it no second time. sports is added
        // and news, which is no longer listed, is unsubscribed.
        assertEquals(1, Collections.frequency(operations, "S!events"));
        assertTrue(operations.containsAll(Arrays.asList("S!sports", "U!news")));
        // The applied list is stored exactly as served, so the next config can be compared with
        // it.
        assertEquals("events,sports", PreferenceBackend.getStringValueOf(app, "SUBSCRIPTION_VIA_CONFIG", null));
    }

    @Test
    public void badTopicIsReportedAndTheAppGoesOn() throws Exception {
        // A space is not allowed in a topic name, so this list makes the subscribe call throw.
        pushNewConfig("{\"subscription\": \"news, bad topic\"}");
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
        // The failure is logged under the Crashlytics tag rather than crashing the app.
        assertTrue(reports.get(reports.size() - 1).throwable instanceof IllegalArgumentException);
        assertTrue(topicOperations().contains("S!news"));
        // The failed list is not stored; the last good one stays, so the next fetch is compared
        // with it.
        assertEquals("news, events", PreferenceBackend.getStringValueOf(app, "SUBSCRIPTION_VIA_CONFIG", null));
    }

    @Test
    public void homeShowsTheBannerAd() {
        MainActivity home = launchHome();
        ViewGroup container = home.findViewById(R.id.adContainer);
        assertSame(home.mBannerAdView, container.getChildAt(0));
        // The banner container is 50dp tall in pixels; at density 2, for example, that is 100 px.
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), container.getHeight());
    }

    /** The home screen's Town Hall list, laid out tall enough to hold every row. */
    private RecyclerView townHallList(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.rv_fr_townhall_layouts);
        // RecyclerView only creates views for the area it lays out, so a 50000 px exact height
        // makes every row a child and lets the test index all of them.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(50000, EXACTLY));
        list.layout(0, 0, 1080, 50000);
        return list;
    }

    @Test
    public void townHallListShowsAnAdRowAfterEveryThreeLayoutsUnlessAdsAreOff() throws Exception {
        MainActivity home = launchHome();
        List<Layout> layouts = home.layoutService.getLayoutManager().getFilteredTownHallLayouts();
        RecyclerView list = townHallList(home);

        assertEquals(8, layouts.size());
        // With 8 layouts and an ad after every three, ads sit at positions 3 and 7, which makes 10
        // children.
        assertEquals(10, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every fourth child, i % 4 == 3, is an ad. For any other child, i - i / 4 gives the
            // layout index: child 5 is layout 4, child 9 is layout 7.
            if (i % 4 == 3) {
                assertTrue(row instanceof NativeAdLayout);
                assertEquals(View.VISIBLE, row.getVisibility());
                // A visible call-to-action button shows that the ad row was bound to a loaded ad,
                // not just inflated.
                assertEquals(View.VISIBLE, row.findViewById(R.id.native_ad_call_to_action).getVisibility());
            } else {
                assertEquals(layouts.get(i - i / 4).getTitle(),
                        ((TextView) row.findViewById(R.id.tv_li_layout_title)).getText().toString());
            }
        }

        pushNewConfig("{\"native_ad_enabled\": \"false\"}");
        list = townHallList(launchHome());
        // With native ads turned off, only the 8 layouts remain, so position 3 is a layout row.
        assertEquals(8, list.getChildCount());
        assertFalse(list.getChildAt(3) instanceof NativeAdLayout);
    }

    @Test
    public void interstitialShowsOnlyWhenTheCounterReachesTheInterval() {
        MainActivity home = launchHome();
        openMoreAndGoBack(home);
        // With interval 2, the first return from More only raises the counter to 1.
        assertEquals(1, PreferenceBackend.getIntValueOf(app, "ad_show_count", 0));
        assertEquals(0, interstitialsShown());

        openMoreAndGoBack(home);
        // The second return brings the counter to the interval, so the interstitial is shown.
        assertEquals(1, interstitialsShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The -1 default makes sure the counter was written back as 0 after showing, rather than
        // missing.
        assertEquals(0, PreferenceBackend.getIntValueOf(app, "ad_show_count", -1));
    }

    private void openMoreAndGoBack(MainActivity home) {
        shadowOf(home).clickMenuItem(R.id.menu_more);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric does not pass results between separately built activities, so the test
        // captures the intent, runs MoreActivity itself and hands the result back.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started.intent).setup().get();
        more.onBackPressed();
        // Feeds MoreActivity's result into home's activity-result handling, as returning from the
        // screen would.
        shadowOf(home).receiveResult(started.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        TestSupport.idle();
    }

    private int interstitialsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof MaterialDialog)) {
                // Any shown dialog that is not a MaterialDialog counts as an interstitial, since
                // the app's own dialogs here are MaterialDialogs.
                count++;
            }
        }
        return count;
    }

    @Test
    public void rateDialogOnTheFifthLaunchAndNotAfterNoThanks() {
        // Starting from 3, the next launch counts 4 and shows no rate dialog.
        PreferenceBackend.storeIntValueTo(app, "app_launch_count", 3);
        launchHome();
        assertTrue(dialogsTitled(R.string.cbd_dialog_app_rate_title).isEmpty());

        // The fifth launch shows the rate dialog.
        launchHome();
        MaterialDialog rate = dialogsTitled(R.string.cbd_dialog_app_rate_title).get(0);
        assertTrue(rate.isShowing());
        rate.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(rate.isShowing());

        launchHome();
        // The sixth launch was counted, yet the dialog list still holds only the one from launch
        // five: No Thanks stops further prompts.
        assertEquals(6, PreferenceBackend.getIntValueOf(app, "app_launch_count", 0));
        assertEquals(1, dialogsTitled(R.string.cbd_dialog_app_rate_title).size());
    }

    @Test
    public void homeMenuSharesTheAppAndOpensItsStorePage() {
        MainActivity home = launchHome();
        shadowOf(home).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=io.desarrollar.basebuilder",
                send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(home).clickMenuItem(R.id.menu_rate);
        // Rating opens the store through the market scheme, not the web link used for sharing.
        assertEquals(Uri.parse("market://details?id=io.desarrollar.basebuilder"),
                shadowOf(home).getNextStartedActivity().getData());
    }
}
