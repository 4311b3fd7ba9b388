/*
 * Builds and shows the app's MaterialDialogs dialogs: plain alerts, progress spinners, app close,
 * rating and update prompts, profile and name editors, layout filters, layout details and layout
 * reports. Each method builds a dialog with MaterialDialog.Builder. Any custom view is filled
 * after build() and before show(). The user's choice goes back through a callback on the calling
 * activity, fragment or OnDialogClickListener. Only the filter dialogs share state: three static
 * spinner positions that are seeded on open, changed by spinner clicks and read when Done is
 * pressed. getBasicDialog and the getProgressDialog overloads return an unshown dialog that
 * callers open and close with showDialog and hideDialog.
 */
package io.desarrollar.basebuilder.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.listener.OnDialogClickListener;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.model.Profile;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.ui.activity.BindServiceActivity;
import io.desarrollar.basebuilder.ui.activity.CommentsActivity;
import io.desarrollar.basebuilder.ui.activity.LayoutDetailsActivity;
import io.desarrollar.basebuilder.ui.activity.MainActivity;
import io.desarrollar.basebuilder.ui.activity.PostLayoutActivity;
import io.desarrollar.basebuilder.ui.activity.ProfileActivity;
import io.desarrollar.basebuilder.ui.fragment.BuilderHallFragment;
import io.desarrollar.basebuilder.ui.fragment.TownHallFragment;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class DialogUtils {

    /**
     * Row indexes for the level, tag and sort spinners of the filter dialog opened last. Both
     * showFilterDialog overloads write them, the spinner listeners update them, and Done copies
     * them into the int array given to the fragment.
     */
    private static int filterLevelPosition;
    private static int filterTagPosition;
    private static int filterSortPosition;

    /**
     * Returns a built but unshown one-button OK dialog; pass it to showDialog to open it.
     */
    public static MaterialDialog getBasicDialog(final Context context, final String title, final String content) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.cbd_btn_text_ok)
                .build();
    }

    /**
     * Returns an unshown indeterminate spinner, progress(true, 0), that back presses and outside
     * touches cannot cancel, so the caller must close it with hideDialog when the work ends.
     */
    public static MaterialDialog getProgressDialog(final Context context, final String content) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Same as the two-argument overload, with a title above the content.
     */
    public static MaterialDialog getProgressDialog(final Context context, final String title, final String content) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Dismisses only a non-null dialog that is showing, so a second call or a null argument does
     * nothing. Any exception from isShowing or dismiss is printed and swallowed instead of
     * reaching the caller.
     */
    public static void hideDialog(MaterialDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds and shows the OK alert in one chain; no reference is returned, so code cannot close
     * it later.
     */
    public static void showAlertDialog(final Context context, final String title, final String message) {

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.cbd_btn_text_ok)
                .build()
                .show();
    }

    /**
     * Not cancelable, so the single button is the only way for the user to close it, and each such
     * close calls onPositiveButtonClicked. A null listener just lets the dialog close.
     */
    public static void showAlertDialog(final Context context, final String title, final String message, final String buttonText, final OnDialogClickListener listener) {

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(buttonText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Each button calls its own listener method. The dialog stays cancelable, so leaving it with
     * back or an outside touch calls neither method.
     */
    public static void showAlertDialog(final Context context, final String title, final String message, final String positiveText, final String negativeText, final OnDialogClickListener listener) {

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onNegativeButtonClicked();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Yes calls terminateService on the passed activity and No only dismisses; the activity is
     * both the dialog's context and the target of the callback.
     */
    public static void showAppCloseDialog(final BindServiceActivity activity) {

        // Material Dialog
        new MaterialDialog.Builder(activity)
                .title(R.string.cbd_dialog_app_close_title)
                .content(R.string.cbd_dialog_app_close_content)
                .positiveText(R.string.cbd_btn_text_yes)
                .negativeText(R.string.cbd_btn_text_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.terminateService();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Logs the show event before building, then offers three buttons that store different results.
     * Rate now and No thanks both store true under no_thanks. Later stores 1 under
     * app_launch_count and leaves no_thanks as it was. Not cancelable, so one of the three buttons
     * must be pressed.
     */
    public static void showAppRateDialog(final MainActivity activity) {
        activity.recordEvent("show_dialog", "app_rater", "show_dialog");

        // Material Dialog
        new MaterialDialog.Builder(activity)
                .title(R.string.cbd_dialog_app_rate_title)
                .content(R.string.cbd_dialog_app_rate_content)
                .negativeText(R.string.cbd_dialog_app_rate_negative_text)
                .positiveText(R.string.cbd_dialog_app_rate_positive_text)
                .neutralText(R.string.cbd_dialog_app_rate_neutral_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The flag, the event and the user property are written before any store
                        // page is opened, so they stand whichever page ends up opening.
                        PreferenceBackend.storeBooleanValueTo(activity, "no_thanks", true);
                        activity.recordEvent("click_rate_now", "app_rater", "click_rate_now");
                        FA.getInstance(activity).setUserProperty("rate_app_clicked", "true");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));

                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException anfe) {
                            // No store app installed, fall back to the web page
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Writes the same no_thanks flag as Rate now, so both answers are stored
                        // alike and only the recorded event differs.
                        PreferenceBackend.storeBooleanValueTo(activity, "no_thanks", true);
                        activity.recordEvent("click_never", "app_rater", "click_no_thanks");
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Later sets the stored launch count back to 1 and does not touch
                        // no_thanks.
                        PreferenceBackend.storeIntValueTo(activity, "app_launch_count", 1);
                        activity.recordEvent("click_later", "app_rater", "click_later");
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Update logs an event and hands off to launchAppStore, while Later stores 1 under
     * app_update_launch_count. Not cancelable, so one of the two buttons must be pressed.
     */
    public static void showAppUpdateDialog(final BindServiceActivity activity) {

        // Material Dialog
        new MaterialDialog.Builder(activity)
                .title(R.string.cbd_dialog_app_update_title)
                .content(R.string.cbd_dialog_app_update_content)
                .negativeText(R.string.cbd_btn_text_later)
                .positiveText(R.string.cbd_btn_text_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.recordEvent("click_update", "app_update", "click_update");

                        // If no app handles the market scheme, the web page for the same package
                        // opens instead.
                        activity.launchAppStore(activity);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Plays the same part for the update prompt that app_launch_count plays in
                        // the rate dialog's Later button.
                        PreferenceBackend.storeIntValueTo(activity, "app_update_launch_count", 1);
                        activity.recordEvent("click_later", "app_update", "click_later");
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Shows only a non-null dialog that is not already showing, so repeated calls never open it
     * twice. Exceptions from show are printed and swallowed.
     */
    public static void showDialog(MaterialDialog dialog) {

        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Prefills the profile fields and returns the trimmed values through the CommentsActivity.
     * userProfile must not be null; a null getter result leaves its field empty.
     */
    public static void showDisplayNameDialog(final Context context, final Profile userProfile, final CommentsActivity activity) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_text_profile_title)
                .customView(R.layout.custom_dialog_profile_info, true)
                .positiveText(R.string.cbd_btn_text_done)
                .negativeText(R.string.cbd_btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Read again from the custom view at click time, so edits made after the
                        // prefill below are what reach the activity; a cleared field arrives as an
                        // empty string.
                        String villageName = ((MaterialEditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_village_name)).getText().toString().trim();
                        String playerTag = ((MaterialEditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_player_tag)).getText().toString().trim();

                        // With a null activity the dialog simply closes and nothing is passed on.
                        if (activity != null) {
                            activity.setProfileAndCommentData(villageName, playerTag);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancel passes nothing to the activity.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .build();

        // The custom view exists only after build(), so the prefill has to happen between build()
        // and show().
        View customView = dialog.getCustomView();
        MaterialEditText villageNameText = (MaterialEditText) customView.findViewById(R.id.et_cus_dialog_village_name);
        MaterialEditText playerTagText = (MaterialEditText) customView.findViewById(R.id.et_cus_dialog_player_tag);

        // setText shows a null value as an empty field.
        villageNameText.setText(userProfile.getVillageName());
        playerTagText.setText(userProfile.getPlayerTag());

        dialog.show();
    }

    /**
     * Same dialog as the CommentsActivity overload, but Done passes the trimmed village name and
     * player tag to setProfileAndLauoutData on the PostLayoutActivity. userProfile must not be
     * null, since its getters are called before the dialog is shown.
     */
    public static void showDisplayNameDialog(final Context context, final Profile userProfile, final PostLayoutActivity activity) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_text_profile_title)
                .customView(R.layout.custom_dialog_profile_info, true)
                .positiveText(R.string.cbd_btn_text_done)
                .negativeText(R.string.cbd_btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String villageName = ((MaterialEditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_village_name)).getText().toString().trim();
                        String playerTag = ((MaterialEditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_player_tag)).getText().toString().trim();

                        if (activity != null) {
                            activity.setProfileAndLauoutData(villageName, playerTag);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .build();

        // As in the other overload, the fields are filled after build() and before show(), so the
        // user first sees the stored values.
        View customView = dialog.getCustomView();
        MaterialEditText villageNameText = (MaterialEditText) customView.findViewById(R.id.et_cus_dialog_village_name);
        MaterialEditText playerTagText = (MaterialEditText) customView.findViewById(R.id.et_cus_dialog_player_tag);

        villageNameText.setText(userProfile.getVillageName());
        playerTagText.setText(userProfile.getPlayerTag());

        dialog.show();
    }

    /**
     * The input length range is 0 to 30 characters, with the counter coloured colorAccent. The
     * input callback runs on Done and passes the text untrimmed to updateVillageName, so an empty
     * name can be sent.
     */
    public static void showEditNameDialog(final Context context, final String hint, final String prefill, final ProfileActivity activity) {

        // Material Dialog
        new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_text_name_edit_title)
                .inputRangeRes(0, 30, R.color.colorAccent)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.cbd_btn_text_done)
                .negativeText(R.string.cbd_btn_text_cancel)
                .input(hint, prefill, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // activity is not null-checked here, unlike the profile dialogs, so a
                        // ProfileActivity must be passed.
                        activity.updateVillageName(input.toString());
                    }
                })
                .build()
                .show();
    }

    /**
     * Same as showEditNameDialog, but the range is 5 to 30 characters, so a 4-character tag falls
     * outside it; Done passes the text to updatePlayerTag. Builder.show() builds and shows in one
     * call, like build().show() elsewhere.
     */
    public static void showEditTagDialog(final Context context, final String hint, final String prefill, final ProfileActivity activity) {

        // Material Dialog
        new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_text_tag_edit_title)
                .inputRangeRes(5, 30, R.color.colorAccent)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.cbd_btn_text_done)
                .negativeText(R.string.cbd_btn_text_cancel)
                .input(hint, prefill, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        activity.updatePlayerTag(input.toString());
                    }
                })
                .show();
    }

    /**
     * Builds a three-spinner filter dialog for a BuilderHallFragment: Done reports the level, tag
     * and sort positions through setLayoutFilterData, and Cancel reports nothing. Example: opened
     * with indexes 2, 0 and 1, with only the tag changed to row 3, Done sends {2, 3, 1}. levels,
     * tags and sorts must be non-null.
     */
    public static void showFilterDialog(Context context, int levelIndex, int tagIndex, int sortIndex, String[] levels, String[] tags, String[] sorts, final BuilderHallFragment fragment) {
        // The three positions are static and shared by every filter dialog, so they are seeded
        // here with the indexes the spinners are shown with; otherwise a selection left from an
        // earlier dialog, or 0, would be reported as the new choice.
        filterLevelPosition = levelIndex;
        filterTagPosition = tagIndex;
        filterSortPosition = sortIndex;

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_layout_filter_title)
                .customView(R.layout.custom_dialog_layout_filter, true)
                .positiveText(R.string.cbd_btn_text_done)
                .negativeText(R.string.cbd_btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (fragment != null) {
                            // An untouched spinner reports the levelIndex, tagIndex or sortIndex
                            // it was shown with; a pick updates its value.
                            int[] filters = {DialogUtils.filterLevelPosition, DialogUtils.filterTagPosition, DialogUtils.filterSortPosition};
                            fragment.setLayoutFilterData(filters);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel zeroes the three positions, but every call of either overload
                        // reseeds them before its spinners are shown, so these zeros never reach a
                        // fragment.
                        DialogUtils.filterLevelPosition = 0;
                        DialogUtils.filterTagPosition = 0;
                        DialogUtils.filterSortPosition = 0;
                    }
                })
                .build();

        // The spinners are filled after build(), because the custom view exists only then.
        View customSpinnerView = dialog.getCustomView();
        MaterialBetterSpinner levelSpinner = (MaterialBetterSpinner) customSpinnerView.findViewById(R.id.spn_cus_dialog_layout_level);
        MaterialBetterSpinner tagSpinner = (MaterialBetterSpinner) customSpinnerView.findViewById(R.id.spn_cus_dialog_layout_tag);
        MaterialBetterSpinner sortSpinner = (MaterialBetterSpinner) customSpinnerView.findViewById(R.id.spn_cus_dialog_layout_sort);

        // Each adapter holds its array in order, so a row's position is also its index into
        // levels, tags or sorts.
        ArrayAdapter levelAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, levels);
        ArrayAdapter tagAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, tags);
        ArrayAdapter sortAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, sorts);

        levelSpinner.setAdapter(levelAdapter);
        // levelIndex must be a valid index into levels, or this throws
        // ArrayIndexOutOfBoundsException before the dialog is shown. This sets only the displayed
        // text; filterLevelPosition was seeded with levelIndex above.
        levelSpinner.setText("" + levels[levelIndex]);
        levelSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Overwrites only the level entry; tag and sort keep their seeded or picked
                // values.
                DialogUtils.filterLevelPosition = position;
            }
        });

        tagSpinner.setAdapter(tagAdapter);
        // tagIndex must be within tags; as with the level spinner, only the text is preset and
        // filterTagPosition keeps tagIndex.
        tagSpinner.setText("" + tags[tagIndex]);
        tagSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.filterTagPosition = position;
            }
        });

        sortSpinner.setAdapter(sortAdapter);
        // sortIndex must be within sorts; filterSortPosition keeps sortIndex until the user picks a row.
        sortSpinner.setText("" + sorts[sortIndex]);
        sortSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.filterSortPosition = position;
            }
        });

        dialog.show();
    }

    /**
     * Same dialog and the same shared positions as the BuilderHallFragment overload; only the
     * fragment that receives the int array on Done differs.
     */
    public static void showFilterDialog(Context context, int levelIndex, int tagIndex, int sortIndex, String[] levels, String[] tags, String[] sorts, final TownHallFragment fragment) {
        // Same shared static state as the BuilderHallFragment overload; both overloads write the
        // same three fields, so only one filter dialog should be open at a time. Seeded with the
        // shown indexes so Done without a pick keeps the current filter.
        filterLevelPosition = levelIndex;
        filterTagPosition = tagIndex;
        filterSortPosition = sortIndex;

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_layout_filter_title)
                .customView(R.layout.custom_dialog_layout_filter, true)
                .positiveText(R.string.cbd_btn_text_done)
                .negativeText(R.string.cbd_btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (fragment != null) {
                            // Array order is level, tag, sort, the same as in the other overload.
                            int[] filters = {DialogUtils.filterLevelPosition, DialogUtils.filterTagPosition, DialogUtils.filterSortPosition};
                            fragment.setLayoutFilterData(filters);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // As in the other overload, these zeros are overwritten by the next call's
                        // seeding.
                        DialogUtils.filterLevelPosition = 0;
                        DialogUtils.filterTagPosition = 0;
                        DialogUtils.filterSortPosition = 0;
                    }
                })
                .build();

        View customSpinnerView = dialog.getCustomView();
        MaterialBetterSpinner levelSpinner = (MaterialBetterSpinner) customSpinnerView.findViewById(R.id.spn_cus_dialog_layout_level);
        MaterialBetterSpinner tagSpinner = (MaterialBetterSpinner) customSpinnerView.findViewById(R.id.spn_cus_dialog_layout_tag);
        MaterialBetterSpinner sortSpinner = (MaterialBetterSpinner) customSpinnerView.findViewById(R.id.spn_cus_dialog_layout_sort);

        ArrayAdapter levelAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, levels);
        ArrayAdapter tagAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, tags);
        ArrayAdapter sortAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, sorts);

        levelSpinner.setAdapter(levelAdapter);
        // levelIndex must be within levels, or this throws before show(); only the text is set,
        // and the position was seeded above.
        levelSpinner.setText("" + levels[levelIndex]);
        levelSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.filterLevelPosition = position;
            }
        });

        tagSpinner.setAdapter(tagAdapter);
        // tagIndex must be within tags; the picked row replaces filterTagPosition only when the
        // user chooses one.
        tagSpinner.setText("" + tags[tagIndex]);
        tagSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.filterTagPosition = position;
            }
        });

        sortSpinner.setAdapter(sortAdapter);
        // sortIndex must be within sorts; Done without a pick sends sortIndex back unchanged.
        sortSpinner.setText("" + sorts[sortIndex]);
        sortSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.filterSortPosition = position;
            }
        });

        dialog.show();
    }

    /**
     * Fills a read-only details view from layoutInfo. layoutInfo and its author must be non-null,
     * since getAuthor().getName() is called directly.
     */
    public static void showLayoutInfoDialog(Context context, final Layout layoutInfo) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_layout_details_title)
                .customView(R.layout.custom_dialog_layout_details, true)
                .positiveText(R.string.cbd_btn_text_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The empty callback adds no action to the OK press.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .build();

        View customView = dialog.getCustomView();
        TextView ownerText = (TextView) customView.findViewById(R.id.tv_cus_owner);
        TextView titleText = (TextView) customView.findViewById(R.id.tv_cus_title);
        TextView levelText = (TextView) customView.findViewById(R.id.tv_cus_level);
        TextView tagsText = (TextView) customView.findViewById(R.id.tv_cus_tags);
        TextView favouritesText = (TextView) customView.findViewById(R.id.tv_cus_favourites);
        TextView likesText = (TextView) customView.findViewById(R.id.tv_cus_likes);
        TextView dislikesText = (TextView) customView.findViewById(R.id.tv_cus_dislikes);
        TextView deepLinkText = (TextView) customView.findViewById(R.id.tv_cus_link);
        TextView dateText = (TextView) customView.findViewById(R.id.tv_cus_date);

        // Prefixing "" makes setText take a String. A numeric value passed on its own would select
        // setText(int), which reads it as a string resource id. A null result shows as the text
        // null.
        ownerText.setText("" + layoutInfo.getAuthor().getName());
        titleText.setText("" + layoutInfo.getTitle());
        tagsText.setText("" + layoutInfo.getTagsAsString());
        levelText.setText("" + layoutInfo.getLevel());
        favouritesText.setText("" + layoutInfo.getFavoriteCount());
        likesText.setText("" + layoutInfo.getRatingUpCount());
        dislikesText.setText("" + layoutInfo.getRatingDownCount());
        deepLinkText.setText("" + layoutInfo.getDeepLink());
        // The upload time is formatted by DisplayUtils.getCreatedTime before display.
        dateText.setText("" + DisplayUtils.getCreatedTime(layoutInfo.getUploadTime()));

        dialog.show();
    }

    /**
     * Submit reads the reason at click time, trims it and passes it to sendReport. An empty or
     * blank reason arrives as an empty string, and a null activity gets nothing. Cancel adds no
     * action.
     */
    public static void showReportLayoutDialog(Context context, final LayoutDetailsActivity activity) {

        // Material Dialog
        new MaterialDialog.Builder(context)
                .title(R.string.cbd_dialog_text_report_layout_title)
                .customView(R.layout.custom_dialog_report_layout, true)
                .positiveText(R.string.cbd_btn_text_submit)
                .negativeText(R.string.cbd_btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    String reason = ((MaterialEditText) dialog.getCustomView().findViewById(R.id.et_cus_dialog_report_reason)).getText().toString().trim();

                    if (activity != null) {
                        activity.sendReport(reason);
                    }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .build()
                .show();
    }
}
