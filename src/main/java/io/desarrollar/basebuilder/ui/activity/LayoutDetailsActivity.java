/*
 * Shows one base layout in detail: its image, title, author, hall type, level, date, tags, top
 * comments, and favourite, like and dislike controls. The layout id and source screen come from
 * the intent. Once the bound service connects, onBackendConnected takes the account and layout
 * manager from it, and setLayoutData looks the layout up in the manager's list for that source
 * screen. If the layout is not there, it is requested from the service, and onLayoutRequestSuccess
 * reruns the same render steps. Service callbacks set isUpdated and isDeleted, which decide the
 * result handed back on back press or after a delete.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.desarrollar.basebuilder.BaseBuilderApp;
import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.listener.OnDialogClickListener;
import io.desarrollar.basebuilder.model.Comment;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.model.Report;
import io.desarrollar.basebuilder.service.FloatingWindowService;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.DisplayUtils;
import io.desarrollar.basebuilder.util.LogUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

import wei.mark.standout.StandOutWindow;

public class LayoutDetailsActivity extends BindServiceActivity implements
        LayoutService.OnCommentRequestComplete, LayoutService.OnLayoutRequestComplete,
        LayoutService.OnUserUpdate, LayoutService.OnTransactionListener {
    

    /**
     * Used as the log tag and also passed to recordScreenView as the screen name in onCreate.
     */
    private static String TAG = "LayoutDetailsActivity";
    /**
     * Request code sent with the data bundle when the floating window service is already running;
     * see showFloatingWindow.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Matched in onActivityResult; when it comes back and overlay drawing is allowed, the floating
     * window is shown.
     */
    private static final int REQUEST_CODE_FOLATING_WINDOW = 1001;

    /*
     * =============================================================================================
     * UI Components
     * =============================================================================================
     */
    private Uri layoutUri;
    /**
     * Shown while the image loads; both Picasso callbacks hide it, on success and on error.
     */
    private CircularProgressBar circularProgressBar;
    /**
     * Sized in initViews to a 4:3 box based on the screen's shorter side, then filled by
     * loadLayoutImage.
     */
    private PhotoView layoutImage;

    /**
     * Holds the three count and icon pairs; updateButtonViews hides it whenever the layout or the
     * account is missing.
     */
    private RelativeLayout llButtonContainer;
    private TextView tvFavouriteCount, tvLikeCount, tvDislikeCount;
    private ImageView ivLike, ivDislike, ivFavourite;

    private TextView tvAuthor, tvTitle, tvHallType, tvLevel, tvDate;
    private LinearLayout llTags, llComments, llBottomContainer;

    /*
     * =============================================================================================
     * Data Holder Variables
     * =============================================================================================
     */
    private String layoutId;
    /**
     * Layout being shown. It stays null until found in the manager's cache or fetched from the
     * service, which is why every click handler and render step checks it first.
     */
    private Layout baseLayout;
    /**
     * isUpdated makes onBackPressed return RESULT_OK; isDeleted is set on a confirmed delete so
     * the next transaction success closes the screen.
     */
    private boolean isUpdated = false, isDeleted = false;

    /*
     * =============================================================================================
     * Object Variables
     * =============================================================================================
     */
    private int iconSize = 22;

    /*
     * =============================================================================================
     * Helper Methods
     * =============================================================================================
     */

    private void cleanup() {
        
        // Runs from onDestroy; the Picasso callbacks look the progress bar up again if a load
        // finishes after this has nulled it.
        layoutImage = null;
        circularProgressBar = null;
    }

    private void initViews() {
        // This dialog is shown only when the layout is not cached and must be requested, and it is
        // hidden by either layout request callback.
        proDialogLoading = DialogUtils.getProgressDialog(this,
                getString(R.string.cbd_pro_dialog_load_data_title),
                getString(R.string.cbd_pro_dialog_load_data_content));

        circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb_ac_layout_details);

        layoutImage = (PhotoView) findViewById(R.id.iv_ac_layout_details_image);
        // Example: a 1080x1920 portrait screen first gives 1080x1440, then the height is replaced
        // by 1080*3/4 = 810. A 1920x1080 landscape screen gives height 1080*3/4 = 810 and width
        // 1080. Either way the result is a 4:3 box whose width is the shorter side, and integer
        // division truncates.
        int deviceWidth = DisplayUtils.getDeviceScreenWidth(this);
        int deviceHeight = DisplayUtils.getDeviceScreenHeight(this);

        int viewWidth = deviceWidth;
        int viewHeight = deviceHeight * 3 / 4;

        if (deviceWidth < deviceHeight) {
            viewHeight = viewWidth * 3 / 4;
        } else {
            viewWidth = deviceHeight;
        }

        // RelativeLayout params are used here, so the image's parent in the layout XML must be a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutImage.setLayoutParams(params);

        llButtonContainer = (RelativeLayout) findViewById(R.id.rl_li_layout_button_container);

        tvFavouriteCount = (TextView) findViewById(R.id.tv_li_layout_favourite_count);
        tvLikeCount = (TextView) findViewById(R.id.tv_li_layout_like_count);
        tvDislikeCount = (TextView) findViewById(R.id.tv_li_layout_dislike_count);

        ivFavourite = (ImageView) findViewById(R.id.iv_li_layout_favourite);

        ivFavourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clicks can arrive before the layout has loaded, so with no layout nothing is
                // recorded or sent.
                if (baseLayout != null) {
                    recordEvent("click_favorite", "layout_detail", "click_favorite",
                            baseLayout.getHallType(),
                            baseLayout.getLevel());

                    makeFavouriteRequest(baseLayout);
                }
            }
        });

        ivLike = (ImageView) findViewById(R.id.iv_li_layout_like);

        ivLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (baseLayout != null) {
                    recordEvent("click_like", "layout_detail", "click_like",
                            baseLayout.getHallType(),
                            baseLayout.getLevel());

                    makeLikeRequest(baseLayout);
                }
            }
        });

        ivDislike = (ImageView) findViewById(R.id.iv_li_layout_dislike);

        ivDislike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (baseLayout != null) {
                    recordEvent("click_dislike", "layout_detail", "click_dislike",
                            baseLayout.getHallType(),
                            baseLayout.getLevel());

                    makeDislikeRequest(baseLayout);
                }
            }
        });

        tvAuthor = (TextView) findViewById(R.id.tv_ac_layout_details_owner);
        tvTitle = (TextView) findViewById(R.id.tv_ac_layout_details_title);
        tvHallType = (TextView) findViewById(R.id.tv_ac_layout_details_hall_type);
        tvLevel = (TextView) findViewById(R.id.tv_ac_layout_details_level);
        tvDate = (TextView) findViewById(R.id.tv_ac_layout_details_date);

        llTags = (LinearLayout) findViewById(R.id.ll_ac_layout_details_tag_container);
        llComments = (LinearLayout) findViewById(R.id.ll_ac_layout_details_comment_container);
        llBottomContainer = (LinearLayout) findViewById(R.id.ll_ac_layout_details_bottom_container);

        // Tapping the bottom area opens the comments screen for this layout and passes the source
        // screen along.
        llBottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseLayout != null) {
                    gotoCommentsScreen(baseLayout, sourceScreen);
                }
            }
        });
    }

    /**
     * Called from onCreate, onRestoreInstanceState, and setLayoutData when layoutId is empty, so
     * it must stay safe to run more than once.
     */
    private void loadIntentData() {
        layoutId = getIntent().getStringExtra("EXTRA_LAYOUT_ID");
        String screenName = getIntent().getStringExtra("EXTRA_SOURCE_SCREEN");

        Log.d(TAG, "onRestoreInstanceState layoutId: " + layoutId + " sourceScreen: "
                + screenName);

        // If the extra is empty, sourceScreen keeps its current value. Screen.valueOf throws
        // IllegalArgumentException for a name that is not an enum constant.
        if (!TextUtils.isEmpty(screenName)) {
            sourceScreen = Screen.valueOf(screenName);
        }

        // A notification tap event is recorded on every call, even when the screen was not opened
        // from a notification. If the intent has no extras, getExtras returns null, the getString
        // call throws, and an error event is recorded instead.
        try {
            Bundle extras = getIntent().getExtras();
            String selectAction = "click_item";
            String notificationType = getIntent().getStringExtra("notification_type");
            String notificationId = extras.getString("id");
            recordEvent("tap_notification_tray", notificationType, selectAction, notificationId);
        } catch (Exception e) {
            recordEvent("error", "fcm", "error", "failed to log notification tap info");
        }


    }

    /**
     * If the layout already carries comments, its top comments are drawn right away. Otherwise
     * page 1 is requested, and onCommentRequestSuccess redraws when it arrives.
     */
    private void loadLayoutComments() {
        if (baseLayout != null) {
            if (baseLayout.getCommentCount() > 0) {
                updateCommentsUI();
            } else {
                layoutService.requestForLayoutComments(baseLayout, 1);
            }
        }
    }

    private void loadLayoutData() {
        // The lookup source follows the screen that opened this one. For a screen not listed here,
        // baseLayout keeps whatever value it already had.
        switch (sourceScreen) {
            case TownHallScreen:
                baseLayout = mLayoutManager.getFilteredTownHallLayoutById(layoutId);
                break;

            case BuilderHallScreen:
                baseLayout = mLayoutManager.getFilteredBuilderHallLayoutById(layoutId);
                break;

            case FavouriteScreen:
                baseLayout = mLayoutManager.getFavouriteLayoutById(layoutId);
                break;

            case UploadScreen:
                baseLayout = mLayoutManager.getUploadedLayoutById(layoutId);
                break;

            case NotificationCenter:
                baseLayout = mLayoutManager.getNotifiedLayoutById(layoutId);
                break;
        }

        // On a cache miss the dialog is shown and a fetch starts; onLayoutRequestSuccess then runs
        // this same lookup again and renders the result.
        if (baseLayout == null) {
            DialogUtils.showDialog(proDialogLoading);
            layoutService.requestForLayout(layoutId, sourceScreen);
        }
    }

    /**
     * Uri.parse does not return null for a non-null string, so in practice the inner check only
     * guards against a null URL.
     */
    private void loadLayoutImage() {
        if (baseLayout != null) {
            layoutUri = Uri.parse(baseLayout.getImgUrl());

            if (layoutUri != null) {
                Log.i(TAG, "layoutUri : " + layoutUri.toString());

                // The image is decoded to fixed dimensions and center-cropped. onlyScaleDown keeps
                // smaller images from being enlarged, high priority loads it ahead of other
                // requests, and the placeholder drawable is shown on failure.
                Picasso.get()
                        .load(layoutUri)
                        .resize(DisplayUtils.IMAGE_WIDTH, DisplayUtils.IMAGE_HEIGHT)
                        .centerCrop()
                        .priority(Picasso.Priority.HIGH)
                        .onlyScaleDown()
                        .error(R.drawable.placeholder)
                        .into(layoutImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Hiding is posted to the UI thread, and the bar is looked up
                                // again because cleanup may have nulled the field.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (circularProgressBar == null) {
                                            circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb_ac_layout_details);
                                        }

                                        circularProgressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (circularProgressBar == null) {
                                            circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb_ac_layout_details);
                                        }

                                        circularProgressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * The order matters: views must exist before anything is drawn, the layout id must be known
     * before the lookup, and the lookup must finish before the image, comments, details and
     * buttons read baseLayout.
     */
    private void setLayoutData() {
        if (layoutImage == null) {
            initViews();
        }

        if (TextUtils.isEmpty(layoutId)) {
            loadIntentData();
        }

        loadLayoutData();
        loadLayoutImage();
        loadLayoutComments();
        updateLayoutDetails();
        updateButtonViews();
    }

    /**
     * usageId identifies this intro to the intro library. The target view is not clicked when the
     * intro appears, because performClick is false.
     */
    private void showIntro(View view, String usageId, String desc) {
        MaterialIntroView.Builder builder = new MaterialIntroView.Builder(this)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(desc)
                .setTarget(view)
                .setUsageId(usageId); //THIS SHOULD BE UNIQUE ID

        // Dot animation is added only for left-to-right layouts.
        if (!isRTL()) {
            builder
                    .enableDotAnimation(true);
        }

        builder.show();

    }

    /**
     * Both the layout and a signed-in account are needed, because the icon state comes from the
     * account's favourite, like and dislike records.
     */
    private void updateButtonViews() {
        if (baseLayout != null && mAccount != null) {
            llButtonContainer.setVisibility(View.VISIBLE);

            // Concatenating with an empty string turns the numeric counts into text for setText.
            tvFavouriteCount.setText("" + baseLayout.getFavoriteCount());
            tvLikeCount.setText("" + baseLayout.getRatingUpCount());
            tvDislikeCount.setText("" + baseLayout.getRatingDownCount());


            // If layout is not published, then disable the layout buttons.
            if (baseLayout.getStatus() == Layout.Status.PUBLISHED) {
                ivFavourite.setClickable(true);
                ivLike.setClickable(true);
                ivDislike.setClickable(true);
            } else {
                ivFavourite.setClickable(false);
                ivLike.setClickable(false);
                ivDislike.setClickable(false);
            }


            // A filled icon means the account has already favourited this layout and an outline
            // icon means it has not; the like and dislike icons below follow the same pattern, all
            // in white at iconSize dp.
            if (mAccount.isFavourite(layoutId)) {
                ivFavourite.setImageDrawable(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_heart)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(iconSize));
            } else {
                ivFavourite.setImageDrawable(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_heart_o)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(iconSize));
            }

            if (mAccount.isLiked(layoutId)) {
                ivLike.setImageDrawable(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_thumbs_up)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(iconSize));
            } else {
                ivLike.setImageDrawable(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_thumbs_o_up)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(iconSize));
            }

            if (mAccount.isDisliked(layoutId)) {
                ivDislike.setImageDrawable(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_thumbs_down)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(iconSize));
            } else {
                ivDislike.setImageDrawable(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_thumbs_o_down)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(iconSize));
            }

        } else {
            // Without a layout or an account the whole button row is removed from the layout, not
            // just made invisible.
            llButtonContainer.setVisibility(View.GONE);
            Log.e(TAG, "Layout: NULL");
        }
    }

    /**
     * Rebuilds the comment list from the layout's top comments. removeAllViews comes first so that
     * repeated calls, such as after a comment request succeeds, do not leave duplicate rows.
     */
    private void updateCommentsUI() {
        if (baseLayout != null && llComments != null
                && baseLayout.getCommentCount() > 0) {
            List<Comment> comments = baseLayout.getTopComments();

            llComments.removeAllViews();

            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);

                View view = getLayoutInflater().inflate(R.layout.list_item_comment, null);

                TextView tvName = (TextView) view.findViewById(R.id.tv_li_comment_name);
                TextView tvTag = (TextView) view.findViewById(R.id.tv_li_comment_tag);
                TextView tvBody = (TextView) view.findViewById(R.id.tv_li_comment_body);
                TextView tvTimestamp = (TextView) view.findViewById(R.id.tv_li_comment_timestamp);

                // Each field is prefixed with an empty string, so a null value is shown as the
                // text "null" rather than throwing.
                tvName.setText("" + comment.getAuthor().getVillageName());
                tvTag.setText("" + comment.getAuthor().getPlayerTag());
                tvBody.setText("" + comment.getBody());
                tvTimestamp.setText("" + DisplayUtils.getCreatedTime(comment.getTimestamp()));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, unlike the divider's left inset, which is
                // converted from dp.
                params.setMargins(8, 0, 8, 0);
                view.setLayoutParams(params);
                llComments.addView(view);

                // Dividers go only between rows. For example, three comments produce three rows
                // and two dividers, each 2 px high and inset 64 dp from the left.
                if (i != comments.size() - 1) {
                    View divider = new View(this);
                    divider.setBackgroundColor(getResources().getColor(R.color.app_black));

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    params1.setMargins(DisplayUtils.dip2px(this, 64), 0, 0, 0);

                    divider.setLayoutParams(params1);
                    llComments.addView(divider);
                }
            }
        }
    }

    private void updateLayoutDetails() {
        if (baseLayout != null) {
            // The author's village name is shown when it is non-empty; otherwise the account name
            // is used.
            tvAuthor.setText("" + (!TextUtils.isEmpty(baseLayout.getAuthor().getVillageName())
                    ? baseLayout.getAuthor().getVillageName()
                    : baseLayout.getAuthor().getName()));
            tvTitle.setText("" + baseLayout.getTitle());
            // Hall type "th" is shown as TownHall, and any other value is shown as BuilderHall.
            tvHallType.setText("" + (baseLayout.getHallType().equals("th")
                    ? "TownHall" : "BuilderHall"));
            tvLevel.setText("" + baseLayout.getLevel());
            tvDate.setText("" + DisplayUtils.getCreatedTime(baseLayout.getUploadTime()));

            // The tag container is cleared only when there are tags to add; with an empty tag
            // list, any tags already shown stay in place.
            if (baseLayout.getTags().size() > 0) {
                llTags.removeAllViews();

                for (String tag : baseLayout.getTags()) {
                    TextView tvTag = (TextView) getLayoutInflater().inflate(R.layout.view_tag, null);
                    tvTag.setText("" + tag);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 0, 5, 0);
                    tvTag.setLayoutParams(params);
                    llTags.addView(tvTag);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overlay permission can only be checked on API 23 and above; on older versions this
        // result does nothing.
        if (REQUEST_CODE_FOLATING_WINDOW == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The window is shown only if the user granted overlay permission in the settings
                // screen just returned from.
                if (Settings.canDrawOverlays(BaseBuilderApp.getContext())) {
                    showFloatingWindow();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed : called");

        // RESULT_OK tells the caller that something about the layout or the user changed, so it
        // can refresh its list.
        if (isUpdated) setResult(Activity.RESULT_OK, new Intent());
        else setResult(Activity.RESULT_CANCELED);

        super.onBackPressed();
    }

    /**
     * The service is not available until this callback, so the account, the manager, and every
     * data load wait for it. The menu is then rebuilt so that the delete item can check
     * authorship.
     */
    @Override
    public void onBackendConnected() {
        mAccount = layoutService.getAccount();
        mLayoutManager = layoutService.getLayoutManager();
        setLayoutData();
        invalidateOptionsMenu();
    }

    @Override
    public void onCommentPostFailed() {
        Log.e(TAG, "onCommentPostFailed : called");
    }

    @Override
    public void onCommentPostSuccess() {
        Log.d(TAG, "onCommentPostSuccess : called");
    }

    @Override
    public void onCommentRequestFailed() {
        Log.e(TAG, "onCommentRequestFailed : called");
    }

    @Override
    public void onCommentRequestSuccess() {
        Log.d(TAG, "onCommentRequestSuccess : called");
        // Comments fetched for a layout with none cached are drawn from the layout's updated top
        // comments.
        updateCommentsUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate : called");
        setContentView(R.layout.ac_layout_details);
        setupToolbar(getString(R.string.cbd_screen_title_layout_details));

        // Intent data is read before the views are set up, but no data is loaded until
        // onBackendConnected provides the service.
        loadIntentData();
        incrementAdShowCounter();
        initViews();

        recordScreenView(TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            getMenuInflater().inflate(R.menu.menu_ac_layout_details, menu);

            MenuItem downloadItem = menu.findItem(R.id.menu_download);
            downloadItem.setIcon(new IconicsDrawable(this)
                    .icon(FontAwesome.Icon.faw_download)
                    .color(getResources().getColor(R.color.app_white))
                    .sizeDp(20));

            MenuItem deleteItem = menu.findItem(R.id.menu_delete);

            // The intro is posted so that it runs after the menu is laid out and the download item
            // has a view to point at.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    View download = findViewById(R.id.menu_download);
                    showIntro(download, "intro_download_layout", getResources().getString(R.string.cbd_showcase_title_download_layout));
                }
            });

            // Delete is visible only when the layout's author uid equals the account's FB UID.
            // invalidateOptionsMenu after loading reruns this check once both values are known.
            if (baseLayout != null && mAccount != null
                    && baseLayout.getAuthor().getUid().equals(mAccount.getFbUID())) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(false);
            }
        } catch (Exception e) {
            // Any failure while building the menu is only printed, and the menu is still reported
            // as created.
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    @Override
    public void onLayoutRequestFailed() {
        Log.e(TAG, "onLayoutRequestFailed : called");
        DialogUtils.hideDialog(proDialogLoading);
    }

    @Override
    public void onLayoutRequestSuccess() {
        Log.d(TAG, "onLayoutRequestSuccess : called");
        // The dialog is hidden first, then the layout is looked up again and every part of the
        // screen is redrawn, including the menu's delete visibility.
        DialogUtils.hideDialog(proDialogLoading);

        loadLayoutData();
        loadLayoutImage();
        loadLayoutComments();
        updateLayoutDetails();
        updateButtonViews();
        invalidateOptionsMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see the new extras. They are only
        // read again when loadIntentData runs, though, which setLayoutData does only if layoutId
        // is empty.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Every branch returns true, so no menu selection is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                recordEvent("click_back_action_bar", "layout_detail", "click_back");
                return true;

            case R.id.menu_download:
                if (baseLayout != null) {
                    recordEvent("click_download", "layout_detail", "click_download",
                            baseLayout.getHallType(),
                            baseLayout.getLevel());

                    // Download opens the layout's deep link through launchCOC instead of saving
                    // the image.
                    launchCOC(baseLayout.getDeepLink());
                }

                return true;

            case R.id.menu_delete:
                if (mAccount != null && !TextUtils.isEmpty(mAccount.getFbUID())) {
                    if (baseLayout != null) {

                        // Authorship is checked again here even though the item is hidden for
                        // non-authors, and a toast is shown if they differ.
                        if (baseLayout.getAuthor().getUid().equals(mAccount.getFbUID())) {
                            DialogUtils.showAlertDialog(this,
                                    getResources().getString(R.string.cbd_dialog_delete_layout_title),
                                    getResources().getString(R.string.cbd_dialog_delete_layout_content),
                                    getResources().getString(R.string.cbd_btn_text_yes),
                                    getResources().getString(R.string.cbd_btn_text_no),
                                    new OnDialogClickListener() {

                                        @Override
                                        public void onNegativeButtonClicked() {

                                        }

                                        @Override
                                        public void onPositiveButtonClicked() {

                                            recordEvent("click_delete", "layout_detail", "click_delete",
                                                    baseLayout.getHallType(),
                                                    baseLayout.getLevel());

                                            // The flag is set before the delete call so that
                                            // onTransactionSuccess knows to close the screen with
                                            // RESULT_OK.
                                            isDeleted = true;
                                            layoutService.deleteUploadedLayout(baseLayout.getId());
                                        }
                                    });

                            return true;

                        } else {
                            Toast.makeText(this,
                                    getString(R.string.cbd_toast_layout_delete_error_text),
                                    Toast.LENGTH_SHORT).show();

                            return true;
                        }

                    } else {
                        return true;
                    }

                } else {
                    Toast.makeText(this,
                            getString(R.string.cbd_toast_signin_error_text),
                            Toast.LENGTH_SHORT).show();

                    return true;
                }

            // Reporting needs a signed-in account with a non-empty FB UID; the dialog opens only
            // when a layout is loaded.
            case R.id.menu_report:
                if (mAccount != null && !TextUtils.isEmpty(mAccount.getFbUID())) {
                    if (baseLayout != null) {
                        recordEvent("click_report", "layout_detail", "click_report");

                        DialogUtils.showReportLayoutDialog(this, this);
                    }

                    return true;

                } else {
                    Toast.makeText(this,
                            getString(R.string.cbd_toast_signin_error_text),
                            Toast.LENGTH_SHORT).show();

                    return true;
                }


            default:
                return true;
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState : called");
        super.onRestoreInstanceState(savedInstanceState);

        loadIntentData();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState : called");

        // Saved under the same keys that loadIntentData reads from the intent.
        savedInstanceState.putString("EXTRA_LAYOUT_ID", layoutId);
        savedInstanceState.putString("EXTRA_SOURCE_SCREEN", sourceScreen.toString());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onTransactionFailure() {
        // A failed transaction clears both flags, so a failed delete does not close the screen on
        // a later success.
        isUpdated = false;
        isDeleted = false;
    }

    @Override
    public void onTransactionSuccess() {
        // Any successful transaction counts as a change for the result. Only a success after a
        // confirmed delete also finishes the activity.
        isUpdated = true;

        if (isDeleted) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onUserDataUpdate() {
        Log.d(TAG, "onUserDataUpdate : called");

        // Account data changed, for example after a favourite or like, so the result is marked
        // changed and the counts and icons are redrawn from the account.
        isUpdated = true;
        updateButtonViews();
    }

    @Override
    public void onUserProfileUpdate() {
        Log.d(TAG, "onUserProfileUpdate : called");
    }

    /**
     * An empty reason shows only the reason error toast. A non-empty reason with no layout returns
     * silently. Otherwise a Report with the layout id, the reason and the account's FB UID is
     * sent, and the success toast is shown right away without waiting for the service.
     */
    public void sendReport(String reason) {
        int messageStringId;
        if (!TextUtils.isEmpty(reason)) {
            if (baseLayout == null) {
                return;
            }
            Report report = new Report(baseLayout.getId(), reason, mAccount.getFbUID());
            layoutService.sendReportToLayout(report);
            messageStringId = R.string.cbd_toast_report_layout_success_text;
        } else {
            messageStringId = R.string.cbd_toast_report_layout_reason_error_text;
        }
        Toast.makeText(this, getString(messageStringId), Toast.LENGTH_SHORT).show();
    }

    public void showFloatingWindow() {
        // A running window gets the new image URI as data with the is_uri_updated flag set;
        // otherwise a new window is opened with the URI. Nothing happens until loadLayoutImage has
        // set layoutUri.
        if (FloatingWindowService.RUNNING) {
            LogUtils.LOGE(TAG, "FloatingWindowService : RUNNING : true");
            if (layoutUri != null) {
                Bundle data = new Bundle();
                data.putBoolean("is_uri_updated", true);
                data.putString("image_uri", layoutUri.toString());

                StandOutWindow.sendData(this, FloatingWindowService.class, StandOutWindow.DEFAULT_ID, REQUEST_CODE, data, null, 0);
            }

        } else {
            LogUtils.LOGE(TAG, "FloatingWindowService : RUNNING : false");
            if (layoutUri != null) {
                StandOutWindow.show(this, FloatingWindowService.class, StandOutWindow.DEFAULT_ID, layoutUri);
            }
        }
    }
}
