/*
 * Wraps one FirebaseAnalytics instance behind a lazily created singleton and supplies the string
 * constants callers hand to it. getInstance must run first, because the private constructor stores
 * the FirebaseAnalytics object in a static field that every recordEvent overload and
 * setUserProperty then use. The string overloads build a Bundle with the keys category and action,
 * plus label and value where given, and log it under the event name. The Bundle overload logs a
 * bundle the caller has already built. The prefixed constants are plain strings, and nothing in
 * this class checks which argument a caller passes them as.
 */
package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase Analytics Wrapper
 */

public class FA {

    //firebase analytics instance
    private static FirebaseAnalytics mFirebaseAnalytics;

    //singleton
    private static FA analyticsInstance;

    //Category constant
    public static final String CAT_APP_RATER = "app_rater";
    /**
     * Category values travel as the category parameter of a Bundle, not as event names.
     */
    public static final String CAT_BROWSE_TH = "browse_bh";
    public static final String CAT_BROWSE_BH = "browse_th";
    public static final String CAT_POST_LAYOUT = "post_layout";
    public static final String CAT_COMMENT = "comment";
    public static final String CAT_ACTION_BAR = "action_bar";
    public static final String CAT_MY_UPLOADS = "my_uploads";
    public static final String CAT_FAVORITES = "favorites";
    public static final String CAT_LAYOUT_ITEM = "layout_item";
    public static final String CAT_LAYOUT_DETAIL = "layout_detail";
    public static final String CAT_NAVIGATION = "navigation";
    public static final String CAT_HOME = "home";
    public static final String CAT_NEW_UPLOAD = "new_upload";
    public static final String CAT_FAB = "fab";
    public static final String CAT_SIGN_IN = "sign_in";
    public static final String CAT_SIGN_IN_DIALOG = "sign_in_dialog";
    public static final String CAT_SETTINGS = "settings";
    public static final String CAT_REMOTE_CONFIG = "remote_config";
    public static final String CAT_FCM = "fcm";
    public static final String CAT_CLONE_INSTRUCTIONS = "clone_instructions";
    public static final String CAT_UPLOAD_INSTRUCTIONS = "upload_instructions";
    /**
     * Filter categories come in th and bh pairs, alongside the tab actions AC_CLICK_TAB_TH and
     * AC_CLICK_TAB_BH.
     */
    public static final String CAT_LAYOUT_FILTER_TH = "layout_filter_th";
    public static final String CAT_FLOATING_WINDOW = "floating_window";
    public static final String CAT_LAYOUT_FILTER_BH = "layout_filter_bh";
    public static final String CAT_PROFILE = "profile";
    public static final String CAT_NOTIFICATION_CENTER = "notification_center";
    public static final String CAT_DIALOGS = "dialogs";
    public static final String CAT_APP_UPDATE = "app_update";
    public static final String CAT_TRANSLATION = "translation";

    //Action constants
    public static final String AC_ERROR = "error";
    /**
     * Action values go under the action key. Several share a string with an EV_ constant, such as
     * click_rate_now or error, so a report has to tell them apart by whether the string is the
     * event name or the action parameter.
     */
    public static final String AC_CLICK_PASTE_LINK = "click_paste_link";
    public static final String AC_POST_COMMENT = "post_comment";
    public static final String AC_CLICK_CLEAR_LAYOUT = "click_clear_layout";
    public static final String AC_CLICK_SUBMIT = "click_submit";
    public static final String AC_CLICK_CHOOSE_FILE = "click_choose_file";
    public static final String AC_CLICK_DOWNLOAD = "click_download";
    public static final String AC_CLICK_LIKE = "click_like";
    public static final String AC_CLICK_LIKE_REMOVE = "click_like_remove";
    public static final String AC_CLICK_DISLIKE = "click_dislike";
    public static final String AC_CLICK_DISLIKE_REMOVE = "click_dislike_remove";
    public static final String AC_CLICK_SHARE = "click_share";
    public static final String AC_CLICK_FAVORITE = "click_favorite";
    public static final String AC_CLICK_FAVORITE_REMOVE = "click_favorite_remove";
    public static final String AC_CLICK_DELETE = "click_delete";
    public static final String AC_CLICK_REPORT = "click_report";
    public static final String AC_CLICK_CANCEL = "click_cancel";
    public static final String AC_CLICK_CONNECT_WITH_US = "click_connect_with_us";
    public static final String AC_CLICK_SETTINGS = "click_settings";
    public static final String AC_CLICK_FLOATING_WINDOW = "click_floating_window";
    public static final String AC_CLICK_SHARE_WITH_FRIENDS = "click_share_with_friends";
    public static final String AC_CLICK_RATE_ME = "click_rate_me";
    public static final String AC_CLICK_HELP = "click_help";
    public static final String AC_CLICK_PRIVACY_POLICY = "click_privacy_policy";
    public static final String AC_CLICK_ABOUT = "click_about";
    public static final String AC_CLICK_MY_UPLOADS = "click_my_uploads";
    public static final String AC_CLICK_OPEN_INSTRUCTION = "click_open_instruction";
    public static final String AC_CLICK_CLOSE_INSTRUCTION = "click_close_instruction";
    public static final String AC_CLICK_START_WINDOW = "click_start_window";
    public static final String AC_CLICK_LEGACY_LAYOUTS = "click_legacy_layouts";
    public static final String AC_CLICK_BACK = "click_back";
    public static final String AC_CLICK_TUTORIAL = "click_tutorial";
    public static final String AC_CLICK_SIGN_IN = "click_sign_in";
    public static final String AC_CLICK_SIGN_OUT = "click_sign_out";
    public static final String AC_CLICK_GOOGLE_SIGN_IN = "click_google_sign_in";
    public static final String AC_CLICK_FB_SIGN_IN = "click_fb_sign_in";
    public static final String AC_CLICK_GO_BACK_WITHOUT_SIGN_IN = "click_go_back_without_sign_in";
    public static final String AC_CLICK_CAPTION = "click_caption";
    public static final String AC_CLICK_MEDIA = "click_media";
    public static final String AC_CLICK_DELETE_ALL = "click_delete_all";
    public static final String AC_CLICK_DELETE_CONFIRM = "click_delete_confirm";
    public static final String AC_CLICK_REPORT_CONFIRM = "click_report_confirm";
    public static final String AC_CLICK_RATE_NOW = "click_rate_now";
    public static final String AC_CLICK_UPDATE = "click_update";
    public static final String AC_CLICK_LATER = "click_later";
    public static final String AC_CLICK_NO_THANKS = "click_no_thanks";
    public static final String AC_CLICK_SUBMIT_INCOMPLETE = "click_submit_incomplete";
    public static final String AC_CLICK_LIST_VIEW = "click_list_view";
    public static final String AC_CLICK_GRID_VIEW = "click_grid_view";
    public static final String AC_CLICK_FAVORITES = "click_favorites";
    public static final String AC_CLICK_TAB_TH = "click_tab_th";
    public static final String AC_CLICK_TAB_BH = "click_tab_bh";
    public static final String AC_CLICK_HOME = "click_home";
    /**
     * This value keeps the uppercase TAG, unlike the all-lowercase rest. Analytics filters match
     * strings exactly, so queries must use this spelling.
     */
    public static final String AC_CLICK_TAG = "click_TAG";
    public static final String AC_CLICK_DRAWER_HAM = "click_drawer_ham";
    public static final String AC_CLICK_FAB_POST_LAYOUT = "click_fab_post_layout";
    public static final String AC_CLICK_ITEM = "click_item";
    public static final String AC_CLICK_LANGUAGE = "click_language";
    public static final String AC_CLICK_MORE = "click_more";
    public static final String AC_CLICK_TRANSPARENCY_LEVEL = "click_transparency_level";
    /**
     * The stored value starts with click_ although the constant name does not, while EV_LOAD_MORE
     * below sends load_more. Search reports by these values, not by the constant names.
     */
    public static final String AC_LOAD_MORE = "click_load_more";
    public static final String AC_FILTER_OPEN = "click_filter_open";
    public static final String AC_FILTER_CLOSE = "click_filter_close";
    public static final String AC_FILTER_CLEAR = "click_filter_clear";
    public static final String AC_FILTER_SUBMIT = "click_filter_submit";
    public static final String AC_CLICK_PROFILE_TITLE = "click_profile_title";
    public static final String AC_CLICK_PROFILE_SUBTITLE = "click_profile_subtitle";
    /**
     * The last group records notification, channel, dialog and read-state outcomes rather than
     * taps on controls, so most of their values carry no click_ prefix.
     */
    public static final String AC_SEND_NOTIFICATION_TO_TRAY = "send_notification_to_tray";
    public static final String AC_CREATE_CHANNEL = "create_channel";
    public static final String AC_CREATE_CHANNEL_FAILED = "create_channel_failed";
    public static final String AC_SHOW_DIALOG = "show_dialog";
    public static final String AC_SHOW_MAINTENANCE_DIALOG = "show_maintenance_dialog";
    public static final String AC_SHOW_NO_INTERNET_DIALOG = "show_no_internet_dialog";
    public static final String AC_SHOW_UPDATE_DIALOG = "show_update_dialog";
    public static final String AC_SHOW_UPDATE_DIALOG_FORCED = "show_update_dialog_forced";
    public static final String AC_UNRECOGNIZED_TYPE = "unrecognized_type";
    public static final String AC_MARK_AS_READ = "mark_as_read";
    public static final String AC_MARK_ALL_AS_READ = "mark_all_as_read";

    //Event constants
    public static final String EV_ERROR = "error";
    /**
     * Event names are passed as the first argument of logEvent. Firebase accepts event names of up
     * to 40 letters, digits and underscores that begin with a letter, and every value here is
     * lowercase with underscores and well under that length.
     */
    public static final String EV_CLICK_FAB = "click_fab";
    public static final String EV_CLICK_BACK_ACTION_BAR = "click_back_action_bar";
    public static final String EV_CLICK_BACK_DEVICE = "click_back_device";
    public static final String EV_CLICK_RATE_NOW = "click_rate_now";
    public static final String EV_CLICK_LATER = "click_later";
    public static final String EV_CLICK_NEVER = "click_never";
    public static final String EV_CLICK_NOTIFICATION_ICON = "click_notification_icon";
    public static final String EV_CLICK_TAB = "click_tab";
    public static final String EV_SHOW_DIALOG = "show_dialog";
    public static final String EV_CLICK_NO = "click_no";
    /**
     * EV_SHOW_UPDATE_DIALOG and EV_CLICK_UPDATE share their strings with AC_SHOW_UPDATE_DIALOG and
     * AC_CLICK_UPDATE, one used as the event name and the other as the action parameter.
     */
    public static final String EV_SHOW_UPDATE_DIALOG = "show_update_dialog";
    public static final String EV_CLICK_UPDATE = "click_update";
    public static final String EV_CLICK_TRANSPARENCY = "click_transparency";
    public static final String EV_NAVIGATE_FLOATING_WINDOW = "navigate_floating_window";
    public static final String EV_START_FLOATING_WINDOW = "start_floating_window";
    public static final String EV_NAVIGATE_SHARE_WITH_FRIENDS = "navigate_share_with_friends";
    public static final String EV_NAVIGATE_RATE_ME = "navigate_rate_me";
    public static final String EV_REMOVE_ACTION = "remove_action";
    public static final String EV_NAVIGATE_HELP = "navigate_help";
    public static final String EV_NAVIGATE_PRIVACY_POLICY = "navigate_privacy_policy";
    public static final String EV_NAVIGATE_ABOUT = "navigate_about";
    public static final String EV_NAVIGATE_MY_UPLOADS = "navigate_my_uploads";
    public static final String EV_NAVIGATE_FAVORITES = "navigate_favorites";
    public static final String EV_POST_COMMENT = "post_comment";
    public static final String EV_TOGGLE_VIEW_TO_GRID = "toggle_view_to_grid";
    public static final String EV_TOGGLE_VIEW_TO_LIST = "toggle_view_to_list";
    public static final String EV_CLEAR_ALL_NOTIFICATION = "clear_all_notification";
    public static final String EV_MARK_AS_READ = "mark_as_read";
    public static final String EV_MARK_ALL_AS_READ = "mark_all_as_read";
    public static final String EV_TAP_NOTIFICATION_TRAY = "tap_notification_tray";
    public static final String EV_TAP_NOTIFICATION_APP = "tap_notification_app";
    public static final String EV_DELETE_NOTIFICATION = "delete_notification";
    public static final String EV_OPEN_FILTER = "open_filter";
    public static final String EV_SUBMIT_FILTER = "submit_filter";
    public static final String EV_CLEAR_FILTER = "clear_filter";
    public static final String EV_NAVIGATE_SETTINGS = "navigate_settings";
    public static final String EV_ASK_PERMISSION = "ask_permission";
    public static final String EV_NO_PERMISSION = "no_permission";
    public static final String EV_NAVIGATE_SIGN_IN = "navigate_sign_in";
    public static final String EV_LOGIN = "login";
    public static final String EV_NAVIGATE_SIGN_OUT = "navigate_sign_out";
    public static final String EV_NAVIGATE_PROFILE = "navigate_profile";
    public static final String EV_NAVIGATE_LANGUAGE = "navigate_language";
    public static final String EV_NAVIGATE_MORE = "navigate_more";
    public static final String EV_NAVIGATE_CONNECT_WITH_US = "navigate_connect_with_us";
    public static final String EV_CLICK_LIKE = "click_like";
    public static final String EV_CLICK_DISLIKE = "click_dislike";
    public static final String EV_CLICK_REPORT = "click_report";
    public static final String EV_CLICK_CANCEL = "click_cancel";
    public static final String EV_CLICK_SUBMIT = "click_submit";
    public static final String EV_CLICK_CHOOSE_FILE = "click_choose_file";
    public static final String EV_CLICK_DOWNLOAD = "click_download";
    public static final String EV_CLICK_DELETE = "click_delete";
    public static final String EV_CLICK_FAVORITE = "click_favorite";
    public static final String EV_CLICK_CLEAR_FILE = "click_clear_file";
    public static final String EV_LOAD_MORE = "load_more";

    /**
     * These are names for setUserProperty. Firebase limits user property names to 24 characters,
     * and both fit.
     */
    public static final String PRO_FCM_TOKEN = "fcm_token";
    public static final String PRO_RATE_APP_CLICKED = "rate_app_clicked";

    //private constructor
    private FA(Context context) {
        // The field is static, so the object stored here on the first getInstance call serves
        // every later call. The Context is used only at this point.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static FA getInstance(Context context) {
        // The wrapper is created only when none exists. Context arguments on later calls are
        // ignored, and the first instance is returned.
        if (analyticsInstance == null) {
            analyticsInstance = new FA(context);
        }
        return analyticsInstance;
    }

    public void recordEvent(String event, Bundle bundle) {
        // Only this overload checks for a missing analytics object or bundle, and in that case it
        // logs nothing. The bundle is sent as given, so its keys need not match the ones the other
        // overloads use.
        if (mFirebaseAnalytics != null && bundle != null) {
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    public void recordEvent(String event, String category, String action) {
        // The other overloads build a fresh Bundle on each call and call logEvent with no null
        // check, so getInstance must have run first. Here only category and action are set, and a
        // null argument still becomes a key with a null value.
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void recordEvent(String event, String category, String action, String label) {
        // Adds label to the two keys above. The key names are fixed lowercase strings, so reports
        // group these events by the category, action and label parameters.
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void recordEvent(String event, String category, String action, String label, long value) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        // value is the only numeric entry and is stored with putLong. For example,
        // recordEvent(EV_LOAD_MORE, CAT_HOME, AC_LOAD_MORE, "page", 2) logs load_more with
        // category home, action click_load_more, label page and value 2.
        bundle.putLong("value", value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void setUserProperty(String property, String value) {
        // Sets the property on the shared analytics object with no null check, so like the string
        // overloads it needs getInstance to have run. For example,
        // setUserProperty(PRO_RATE_APP_CLICKED, "true") tags the user with rate_app_clicked.
        mFirebaseAnalytics.setUserProperty(property, value);
    }

}
