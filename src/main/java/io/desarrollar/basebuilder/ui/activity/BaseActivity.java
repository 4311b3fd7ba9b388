/*
 * Gives the app's screens a common base: it wraps each screen's context for locale and view
 * inflation, sets up auth and analytics on creation, and offers helpers that open other screens,
 * external apps and a share sheet. Storage access runs through checkPermissionToAccessImage,
 * requestExternalStoragePermissions and the dialog built in onCreate, ending in an image picker
 * chosen by sourceScreen. Interstitial ads are gated by remote config and a persisted
 * 'ad_show_count' counter. showFullscreenAdThenGo saves the target layout, screen and request code
 * in fields so the ad's dismiss callback can open layout details afterwards. onResume sends the
 * screen name to analytics and recreates the activity when the persisted locale changed since
 * creation.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.theartofdev.edmodo.cropper.CropImage;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Account;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.model.LayoutManager;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.util.LocaleUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by the screens this class opens; of these, the methods here write
     * only EXTRA_LAYOUT_ID, EXTRA_SOURCE_SCREEN and EXTRA_LAYOUT_TAGS.
     */
    public static final String EXTRA_LAYOUT = "EXTRA_LAYOUT";
    public static final String EXTRA_URI = "EXTRA_URI";
    public static final String EXTRA_BASE_IMAGE_URI = "EXTRA_BASE_IMAGE_URI";
    public static final String EXTRA_TAGS = "EXTRA_TAGS";
    public static final String EXTRA_TRANSLATION_LIST = "EXTRA_TRANSLATION_LIST";
    public static final String EXTRA_LINK = "EXTRA_LINK";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_LAYOUT_ID = "EXTRA_LAYOUT_ID";
    public static final String EXTRA_SOURCE_SCREEN = "EXTRA_SOURCE_SCREEN";
    public static final String EXTRA_LAYOUT_TAGS = "EXTRA_LAYOUT_TAGS";

    /**
     * Request codes passed to startActivityForResult come back unchanged to onActivityResult, so a
     * screen tells its results apart by these values; all codes in this class differ from one
     * another.
     */
    public static final int REQUEST_CODE_LAYOUT_DETAILS = 101;

    public static final int REQUEST_CODE_BROWSE_COLLECTION = 201;
    public static final int REQUEST_CODE_VIEW_GALLERY_IMAGE = 301;
    public static final int REQUEST_CODE_UPLOADED_LAYOUT_CHANGED = 3001;

    public static final int REQUEST_CODE_FACEBOOK_SIGN_IN = 9001;
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 8001;
    public static final int REQUEST_CODE_USER_SIGN_IN = 7001;


    /**
     * Names where a navigation started; its toString() name is sent as EXTRA_SOURCE_SCREEN.
     * PhotoGallery and DeviceCamera also pick the image picker in checkPermissionToAccessImage.
     */
    public enum Screen {
        TownHallScreen, BuilderHallScreen, FavouriteScreen, UploadScreen, NotificationCenter,
        LegacyTownHallScreen, LegacyBuilderHallScreen, PhotoGallery, DeviceCamera
    }

    public static final int REQUEST_CODE_POST_LAYOUT = 1001;
    public static final int REQUEST_CODE_DETAILS_LAYOUT_CHANGED = 4001;
    public static final int REQUEST_CODE_FAVOURITE_LAYOUT_CHANGED = 2001;
    public static final int REQUEST_CODE_BROWSE_APP = 401;
    public static final int REQUEST_CODE_VIEW_TUTORIAL = 5001;
    public static final int REQUEST_CODE_VIEW_OWN_LAYOUT = 6001;

    /**
     * Static, so one bitmap is shared by every activity instance and outlives any single screen.
     */
    public static Bitmap mImage;
    public FirebaseAuth mFirebaseAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Defaults to PhotoGallery, so checkPermissionToAccessImage opens the gallery unless this is
     * changed; showFullscreenAdThenGo overwrites it with its screen argument.
     */
    public Screen sourceScreen = Screen.PhotoGallery;
    public AdView mBannerAdView;
    public InterstitialAd mInterstitialAd;

    /**
     * Pending navigation saved by showFullscreenAdThenGo and read by the interstitial's dismiss
     * callback; requestCode starts at 0, and while selectedLayout is null the callback opens
     * nothing.
     */
    private int requestCode = 0;
    private Layout selectedLayout;
    public Account mAccount;
    public Toolbar mToolbar;
    public MaterialDialog permissionDialog;
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 111;

    /**
     * Both storage permissions are requested together, in this order, under
     * REQUEST_CODE_EXTERNAL_STORAGE.
     */
    public static String[] PERMISSION_EXTERNAL_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public RelativeLayout bannerAdContainer;
    public LayoutManager mLayoutManager;

    /**
     * Shows the system prompt with no rationale; the framework delivers the answer to
     * onRequestPermissionsResult with REQUEST_CODE_EXTERNAL_STORAGE.
     */
    private void askExternalStoragePermission() {
        Log.d(TAG, "askExternalStoragePermission : called");
        ActivityCompat.requestPermissions(BaseActivity.this,
                PERMISSION_EXTERNAL_STORAGE, REQUEST_CODE_EXTERNAL_STORAGE);
        return;
    }

    /**
     * Launches the picker only when both permissions are already held, otherwise starts the
     * request flow; nothing here retries after a grant, so the picker opens only on a later call.
     */
    public void checkPermissionToAccessImage() {
        Log.i(TAG, "checkPermission : called");
        // Verify that both storage permissions have been granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Storage permissions have not been granted.
            Log.i(TAG, "checkPermission : Storage permissions has NOT been granted. Requesting permissions.");
            requestExternalStoragePermissions();

        } else {

            // Storage permissions have been granted. Launch the image picker.
            if (sourceScreen == Screen.PhotoGallery) {
                CropImage.startGalleryImagePickActivity(BaseActivity.this);
            } else if (sourceScreen == Screen.DeviceCamera) {
                CropImage.startCameraImagePickActivity(BaseActivity.this);
            }
        }
        return;
    }

    public void gotoAboutScreen() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * A null layout is ignored; CLEAR_TOP closes any screens above an existing comments screen in
     * this task.
     */
    public void gotoCommentsScreen(Layout layout, Screen screen) {
        if(layout == null) {
            return;
        }

        Intent intent = new Intent(this, CommentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_LAYOUT_ID, layout.getId());
        intent.putExtra(EXTRA_SOURCE_SCREEN, screen.toString());
        startActivity(intent);
    }

    /**
     * Uses the literal request code 203 and a literal extra key instead of the constants above, so
     * the result handler and the crop screen must match those exact values.
     */
    public void gotoCropImageScreen(Uri uri) {
        Intent intent = new Intent(this, CropLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", uri);
        startActivityForResult(intent, 203);
    }

    public void gotoFavouriteScreen() {
        Intent intent = new Intent(this, FavouritesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_FAVOURITE_LAYOUT_CHANGED);
    }

    public void gotoLanguageSettingsScreen() {
        Intent intent = new Intent(this, LanguageSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returns silently on a null layout, which the interstitial dismiss callback relies on when no
     * layout is pending. Unlike the id overload, this one sets no CLEAR_TOP flag.
     */
    public void gotoLayoutDetailsScreen(Layout layout, Screen screen, int requestCode) {
        if(layout == null) {
            return;
        }

        Intent intent = new Intent(this, LayoutDetailsActivity.class);
        intent.putExtra(EXTRA_LAYOUT_ID, layout.getId());
        intent.putExtra(EXTRA_SOURCE_SCREEN, screen.toString());
        startActivityForResult(intent, requestCode);
    }
    /**
     * Takes the id directly, so no null check is made; addFlags keeps any flags already set, here
     * none.
     */
    public void gotoLayoutDetailsScreen(String layoutId, Screen screen, int requestCode) {

        Intent intent = new Intent(this, LayoutDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
        intent.putExtra(EXTRA_SOURCE_SCREEN, screen.toString());
        startActivityForResult(intent, requestCode);
    }
    public void gotoLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, BaseActivity.REQUEST_CODE_USER_SIGN_IN);
    }

    /**
     * More, profile and settings all use REQUEST_CODE_BROWSE_APP, so a result handler cannot tell
     * them apart by code alone.
     */
    public void gotoMoreScreen() {
        Intent intent = new Intent(this, MoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_BROWSE_APP);
    }

    public void gotoMyUploadsScreen() {
        Intent intent = new Intent(this, MyUploadsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_UPLOADED_LAYOUT_CHANGED);
    }

    public void gotoNotificationScreen() {
        Intent intent = new Intent(this, NotificationCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public void gotoOwnLayoutScreen() {
        Intent intent = new Intent(this, OwnLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_VIEW_OWN_LAYOUT);
    }

    /**
     * The tags array is passed unchanged under EXTRA_LAYOUT_TAGS.
     */
    public void gotoPostLayoutScreen(String[] tags) {


        Intent intent = new Intent(this, PostLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_LAYOUT_TAGS, tags);
        startActivityForResult(intent, REQUEST_CODE_POST_LAYOUT);
    }

    public void gotoProfileScreen() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_BROWSE_APP);
    }

    public void gotoSettingsScreen() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_BROWSE_APP);
    }

    public void gotoTranslationScreen() {
        Intent intent = new Intent(this, TranslationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The content screen reads these four literal keys, not the EXTRA_ constants; both flags are
     * passed through as given.
     */
    public void gotoWebViewScreen(String title, boolean isHelpAndFaqs, boolean isPrivacyPolicy, String url) {

        Intent intent = new Intent(this, ContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_screen_title", title);
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_is_help_and_faqs", isHelpAndFaqs);
        intent.putExtra("extra_is_privacy_policy", isPrivacyPolicy);
        startActivity(intent);
    }

    /**
     * The view only supplies a window token; flag 0 hides the keyboard however it was shown.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Read-modify-write of the persisted 'ad_show_count' (0 when absent), which the interstitial
     * methods compare with the remote 'interstitial_ad_interval'; for example 2 becomes 3.
     */
    public void incrementAdShowCounter() {
        int currentValue = PreferenceBackend.getIntValueOf(BaseActivity.this, "ad_show_count", 0);
        PreferenceBackend.storeIntValueTo(BaseActivity.this, "ad_show_count", currentValue+1);
    }

    /**
     * Advances the same counter by two, e.g. 1 becomes 3, so the next interstitial comes two steps
     * sooner.
     */
    public void incrementDoubleAdShowCounter() {
        int currentValue = PreferenceBackend.getIntValueOf(BaseActivity.this, "ad_show_count", 0);
        PreferenceBackend.storeIntValueTo(BaseActivity.this, "ad_show_count", currentValue+2);
    }

    /**
     * True only when both storage permissions are held; the same test as
     * checkPermissionToAccessImage but with no side effects.
     */
    public boolean isPermissionGranted() {
        Log.i(TAG, "checkPermissions : called");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            return false;
        } else {
            return true;
        }
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Judges direction from the first character of Locale.getDisplayName(), which is rendered in
     * the default display language. For example, a name starting with a Hebrew letter gives
     * DIRECTIONALITY_RIGHT_TO_LEFT and true, while a Latin letter gives left-to-right and false.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Tries the store app's market scheme first; if no activity handles it, the
     * ActivityNotFoundException falls back to the web page for the same package name.
     */
    public void launchAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * For another package: the flags open the store as a separate document task that is not kept
     * in history once the user leaves it. The web fallback carries none of these flags.
     */
    public void launchAppStore(Context context, String packageName) {
        Uri uri = Uri.parse( "market://details?id=" + packageName);
        Intent myAppLinkToMarket = new Intent( Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens any URI string with ACTION_VIEW; no exception is caught here, so a URI that nothing
     * handles throws.
     */
    public void launchCOC(String path) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
    }

    /**
     * Starts from the web page URI and switches to the app's page scheme only when the app package
     * is installed, enabled and at or above the hard-coded version code; a missing package keeps
     * the web URI.
     */
    public void launchFacebookPage(Context context, String pageName) {

        Log.e(TAG, "launchFacebookPage : pageName : "+pageName);
        Uri uri = Uri.parse("https://www.facebook.com/"+pageName);
        try
        {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if(applicationInfo.enabled)
            {
                long versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                if (versionCode >= 3002850) { //newer versions of fb app
                    uri = Uri.parse("fb://page/"+ pageName);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "NameNotFoundException : error ");
        }
        if(uri!=null) Log.e(TAG, "launchFacebookPage  uri : "+uri.toString());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Prefers the app scheme and falls back to the web watch page when no app handles it.
     */
    public void launchYoutubeVideo(String videoId) {
        Log.e(TAG, "launchYoutubeVideo : "+videoId);
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    /**
     * LocaleUtils.onAttach adapts the base context first and ViewPump wraps that result, so
     * inflation goes through ViewPump with the locale-adjusted context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleUtils.onAttach(newBase)));
    }

    /**
     * Captures the persisted locale so onResume can detect a change made while this screen was in
     * the background, and builds the permission dialog that requestExternalStoragePermissions
     * shows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(BaseActivity.this);
        initialLocale = LocaleUtils.getPersistedLocale(BaseActivity.this);
        setupPermissionDialog();
    }

    /**
     * Ads are released before super.onDestroy() and the fields nulled, so later ad calls see no
     * ad.
     */
    @Override
    public void onDestroy() {
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
            mBannerAdView = null;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        super.onDestroy();
    }

    private String initialLocale;
    private String screenName;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics takes the current screen only from a resumed activity, so the name that
        // recordScreenView keeps in onCreate is sent here.
        if (mFirebaseAnalytics != null && screenName != null) {
            mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        }
        // A changed persisted locale triggers recreate(); the new instance goes through
        // attachBaseContext again and records the new initialLocale in onCreate, so it does not
        // keep recreating.
        if (initialLocale != null && !initialLocale.equals(LocaleUtils.getPersistedLocale(BaseActivity.this))) {
            recreate();
        }
    }

    /**
     * Skips the event when analytics is not set up yet (before onCreate) or the bundle is null.
     */
    public void recordEvent(String event, Bundle bundle) {
        if(mFirebaseAnalytics != null && bundle != null) {
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Packs the strings under fixed keys 'category' and 'action'; the longer overloads add 'label'
     * and then a value.
     */
    public void recordEvent(String event, String category, String action) {
        if(mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);

            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    public void recordEvent(String event, String category, String action, String label) {
        if(mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);

            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * The number goes in as a long under 'value'.
     */
    public void recordEvent(String event, String category, String action, String label, long value) {
        if(mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);

            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * The flag is logged as text under 'state', not under 'value'; true becomes "true".
     */
    public void recordEvent(String event, String category, String action, String label, boolean value) {
        if(mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putString("state", Boolean.toString(value));

            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Only stores the name; it reaches analytics at the next onResume, so a call made after
     * resuming shows up only once the screen is paused and resumed again.
     */
    public void recordScreenView(String screen) {
        screenName = screen;
    }

    /**
     * Shows the rationale dialog when the system says one is due for either permission, and
     * otherwise asks at once; the dialog's OK button then asks. A dialog already on screen is not
     * shown twice.
     */
    public void requestExternalStoragePermissions() {
        recordEvent("ask_permission", "baseactivity", "ask read write permission");
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.w(TAG, "permissionDialog : called");
            if (permissionDialog != null && !permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else {
            askExternalStoragePermission();
        }
        return;
    }

    /**
     * Puts the counter back to 0 after an interstitial is shown, restarting the interval.
     */
    public void resetAdShowCounter() {
        PreferenceBackend.storeIntValueTo(BaseActivity.this, "ad_show_count", 0);
    }

    /**
     * Shares the store link for this app's own package as plain text; the chooser lets the user
     * pick the target app each time.
     */
    public void sendShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String playStoreShortUrl = "https://play.google.com/store/apps/details?id=" + this.getPackageName();

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Base Sharing");
        sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreShortUrl);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Needs a content view holding R.id.adContainer, so it belongs after setContentView. Tablets
     * (R.bool.is_tablet) get the 90-high banner and others the 50-high one; the listener only
     * logs.
     */
    public void setupBannerAd() {
        bannerAdContainer = (RelativeLayout) findViewById(R.id.adContainer);
        com.facebook.ads.AdSize adSize = getResources().getBoolean(R.bool.is_tablet) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
        mBannerAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", adSize);

        bannerAdContainer.addView(mBannerAdView);

        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression");
            }
        });

        // Request an ad
        mBannerAdView.loadAd();
        return;
    }

    /**
     * Does nothing unless remote config enables interstitials; otherwise releases any earlier ad
     * and starts loading a new one, which callers show only once isAdLoaded() is true.
     */
    public void setupInterstitialAd() {
        boolean isInterstialEnabled = FirebaseRemoteConfig.getInstance().getBoolean("interstitial_ad_enabled");
        if(isInterstialEnabled) {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }
            mInterstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
            mInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.i(TAG, "onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.i(TAG, "onInterstitialDismissed");
                    setupInterstitialAd();
                    gotoLayoutDetailsScreen(selectedLayout, sourceScreen, requestCode);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.i(TAG, "onError");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i(TAG, "onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.i(TAG, "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.i(TAG, "v");
                }
            });
            mInterstitialAd.loadAd();
        }
        return;
    }

    /**
     * Built once in onCreate; cancel only closes it, while OK goes on to the system permission
     * prompt.
     */
    public void setupPermissionDialog() {
        permissionDialog = new MaterialDialog.Builder(this)
                .title(R.string.cbd_dialog_text_external_storage_permission_title)
                .content(R.string.cbd_dialog_text_external_storage_permission_content)
                .positiveText(R.string.cbd_btn_text_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        askExternalStoragePermission();
                    }
                })
                .negativeText(R.string.cbd_btn_text_cancel)
                .build();
    }

    /**
     * Expects R.id.toolbar in the content view; the back arrow uses the mirrored drawable when
     * isRTL() reports a right-to-left language.
     */
    public void setupToolbar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(BaseActivity.isRTL()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_action_back_arrow_rtl);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_action_back_arrow);
        }
    }

    /**
     * Saves the target in fields first, because a shown ad delays navigation until its dismiss
     * callback. With showAdAnyway the ad shows whenever it is loaded; otherwise only once the
     * counter reaches 'interstitial_ad_interval'. For example, with interval 3 a counter of 2
     * navigates at once, while 3 shows the ad and resets the counter to 0.
     */
    public void showFullscreenAdThenGo(boolean showAdAnyway, Layout layout, Screen screen, int requestCode) {
        this.selectedLayout = layout;
        this.sourceScreen = screen;
        this.requestCode = requestCode;
        boolean isInterstialEnabled = FirebaseRemoteConfig.getInstance().getBoolean("interstitial_ad_enabled");
        if(isInterstialEnabled) {
            if(showAdAnyway) {
                if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                    resetAdShowCounter();
                    return;
                }
            } else {
                int currentCount = PreferenceBackend.getIntValueOf(BaseActivity.this, "ad_show_count", 0);
                int targetNumber = (int) FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_interval");
                Log.e("showOnlyFullscreenAd", "counter : " + currentCount);
                if (currentCount >= targetNumber && mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                    resetAdShowCounter();
                    return;
                }
            }
        }
        // Reached whenever no ad was shown, either because interstitials are off, the interval is
        // not reached or no ad is loaded; this.sourceScreen equals the screen argument set above.
        gotoLayoutDetailsScreen(layout, this.sourceScreen, requestCode);
    }
    /**
     * Shows an ad with no navigation afterwards. Unless showAdAnyway is set, it returns while the
     * counter is below the interval; when allowed but nothing is loaded, it starts loading a fresh
     * ad for next time instead.
     */
    public void showOnlyFullscreenAd(boolean showAdAnyway) {
        // No screen follows this ad: a layout left by showFullscreenAdThenGo is not opened on dismiss.
        this.selectedLayout = null;
        boolean isInterstialEnabled = FirebaseRemoteConfig.getInstance().getBoolean("interstitial_ad_enabled");
        Log.e(TAG, "showOnlyFullscreenAd : isInterstialEnabled: "+isInterstialEnabled);
        if(isInterstialEnabled) {
            if(!showAdAnyway) {
                int currentCount = PreferenceBackend.getIntValueOf(BaseActivity.this, "ad_show_count", 0);
                int targetNumber = (int) FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_interval");
                Log.e("showOnlyFullscreenAd", "counter : " + currentCount);
                if (currentCount < targetNumber) {
                    return;
                }
            }

            if(mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
                resetAdShowCounter();
            } else {
                setupInterstitialAd();
            }
        }
    }
}
