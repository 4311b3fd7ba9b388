/*
 * Runs the screen for posting a base layout: the user picks and crops an image, enters a game
 * link, a title and tags, and the form is checked and handed to the bound LayoutService for
 * upload. Each edit of the link field runs checkLink, which parses the link and fills the shared
 * fields hallType, level, helperText and isLinkValid that checkMetaData and the upload later read.
 * uploadLayout stores the form values in fields so that setProfileAndLauoutData can repeat the
 * upload once a village name is entered. The service answers through the OnStorageUpdated
 * callbacks, which clear the in-progress flag and, on success, reset the form and mark the
 * screen's result as OK. Form values survive recreation through onSaveInstanceState and
 * restoreData, and the menu starts a chain of intro hints.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.validator.ChipifyingNachoValidator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.theartofdev.edmodo.cropper.CropImage;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.listener.OnDialogClickListener;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.DisplayUtils;
import io.desarrollar.basebuilder.util.FileUtils;
import io.desarrollar.basebuilder.util.NetworkUtils;
import io.desarrollar.basebuilder.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostLayoutActivity extends BindServiceActivity implements MaterialIntroListener, LayoutService.OnStorageUpdated {
    private static final String TAG = PostLayoutActivity.class.getSimpleName();

    private RoundedImageView ivLayoutImage;
    private MaterialEditText etLayoutLink;
    private MaterialEditText etLayoutTitle;
    private NachoTextView tvLayoutTags;
    private ImageView ivPaste;
    private FrameLayout flPasteLink;
    private FrameLayout flClearLink;
    private Button btnPost;
    private Button btnCancel;
    /**
     * Replaced in initViews by the EXTRA_LAYOUT_TAGS string array from the launching intent, which
     * feeds the tag field's dropdown suggestions.
     */
    private String[] tagSuggestions = new String[]{};
    private LinearLayout llContainer;
    private MaterialDialog proDialog;
    private TextView tvFloatingTagsText;
    /**
     * Image file sent with the upload; set by setImageFileExt from imageUri, or set to null by
     * uploadLayout when no image is picked.
     */
    private File file;
    /**
     * Blocks a second upload while one runs; set before each upload call and cleared only by
     * onImageUploaded or onImageUploadFailed.
     */
    private boolean isUploading = false;
    /**
     * Set after the first successful upload and never cleared here, so the screen returns
     * RESULT_OK even if the form was used again afterwards.
     */
    private boolean isUploaded = false;
    /**
     * Uri of the cropped image; null while no image is picked or after the delete button clears
     * it.
     */
    private Uri imageUri;
    private FrameLayout flPickBase;
    private FrameLayout flDeleteBase;
    private ImageView ivPickBase;
    private ImageView ivDeleteBase;
    private boolean isFromCamera = false;
    private boolean isFromGallery = true;
    /**
     * Label built by checkLink, such as "TownHall 12", and shown after "Valid: " in the link
     * field's helper text.
     */
    String helperText = "";
    /**
     * Written only by checkLink: reset to false on every call and set to true only when a hall
     * type and a level above zero are parsed.
     */
    boolean isLinkValid = false;
    /**
     * title, link and tags are copied from the form by uploadLayout so setProfileAndLauoutData can
     * reuse them; hallType and level come from the last checkLink run.
     */
    private String title;
    private String link;
    private List<String> tags;
    private String hallType;
    private int level;

    /**
     * Size in KB of the image file, written by setImageFileExt; fileExt holds the text after the
     * last dot of the file path.
     */
    private int fileSize = 0;
    private String fileExt = "";

    /**
     * Checks the title, then the link text, then the link's validity, then the tags, and shows a
     * toast only for the first failing check; for example, an empty title with a bad link reports
     * only the title.
     */
    private boolean checkMetaData(String title, String link, List<String> tags) {
        Resources res = getResources();
        int errorMessageId;

        // Title
        if (TextUtils.isEmpty(title)) {
            errorMessageId = R.string.cbd_toast_layout_title_not_found_error_text;
        }
        // Link
        else if (TextUtils.isEmpty(link)) {
            errorMessageId = R.string.cbd_toast_layout_link_not_found_error_text;
        } else if (link.contains("link.clashofclans.com") && isLinkValid) {
            // Tags
            if (tags.size() > 0) {
                // Only reached when the title and link are non-empty, the link contains the game's
                // link domain, the last checkLink call passed and at least one chip exists.
                return true;
            } else {
                errorMessageId = R.string.cbd_toast_layout_tags_not_found_error_text;
            }
        }else{
            errorMessageId = R.string.cbd_toast_layout_link_not_valid_error_text;
        }

        // Every failing path ends here with exactly one toast and a false result, so the caller
        // only needs to stop.
        String errorMessage = res.getString(errorMessageId);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void initViews() {
        // The intent must carry the EXTRA_LAYOUT_TAGS array, since its length is logged right
        // away.
        tagSuggestions = getIntent().getStringArrayExtra("EXTRA_LAYOUT_TAGS");
        Log.i(TAG, "tagSuggestions : " + tagSuggestions.length);

        String uploadLayoutText = getResources().getString(R.string.cbd_pro_dialog_upload_layout_title);
        String uploadLayoutBodyText = getResources().getString(R.string.cbd_pro_dialog_upload_layout_content);
        proDialog = DialogUtils.getProgressDialog(this, uploadLayoutText, uploadLayoutBodyText);
        tvFloatingTagsText = (TextView) findViewById(R.id.tv_floating_text_tags);

        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // A finger lift anywhere on the container hides the keyboard and drops focus from all
        // three inputs.
        llContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        hideKeyboard(view);
                        etLayoutLink.clearFocus();
                        etLayoutTitle.clearFocus();
                        tvLayoutTags.clearFocus();
                        break;
                }
                // Returning true consumes every touch on the container itself.
                return true;
            }
        });

        ivLayoutImage = (RoundedImageView) findViewById(R.id.iv_layout_image);
        int imageSize;
        int deviceScreenWidth = DisplayUtils.getDeviceScreenWidth(this);
        int deviceScreenHeight = DisplayUtils.getDeviceScreenHeight(this);
        // In portrait the preview spans the screen width minus 8 dp on each side, for example 1080
        // px at density 3 gives 1080 - 24 * 2 = 1032 px wide and 1032 * 9 / 16 = 580 px high; in
        // landscape the screen height is used as the width instead.
        if (deviceScreenWidth < deviceScreenHeight) {
            imageSize = deviceScreenWidth - DisplayUtils.dip2px(this, 8) * 2;
        } else {
            imageSize = (deviceScreenHeight);
        }

        // 16:9 preview
        int imageHeight = (imageSize * 9) / 16;

        RelativeLayout.LayoutParams linkImageLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageHeight);
        ivLayoutImage.setLayoutParams(linkImageLayoutParams);

        etLayoutLink = (MaterialEditText) findViewById(R.id.et_post_layout_link);
        etLayoutLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field clears both the error and the helper text without calling
                // checkLink, so hallType, level and isLinkValid keep their last values;
                // checkMetaData rejects the empty link before it reads isLinkValid.
                if (s.length() == 0) {
                    etLayoutLink.setError(null);
                    etLayoutLink.setHelperText(null);
                } else {
                    String link = s.toString();
                    // checkLink runs on every edit and updates the shared link fields as a side
                    // effect, so they always follow the latest non-empty text.
                    if (!checkLink(link)) {
                        Log.e(TAG, "afterTextChanged: not ok");
                        etLayoutLink.setError("Invalid");
                        return;
                    } else {
                        etLayoutLink.setHelperText("Valid: " + helperText);
                    }
                }
            }
        });
        etLayoutTitle = (MaterialEditText) findViewById(R.id.et_post_layout_title);
        tvLayoutTags = (NachoTextView) findViewById(R.id.et_post_layout_tags);

        ivPaste = (ImageView) findViewById(R.id.iv_post_layout_btn_paste);
        ivPaste.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_paste)
                .color(getResources().getColor(R.color.grey600))
                .sizeDp(24)
        );
        flPasteLink = (FrameLayout) findViewById(R.id.fl_post_layout_paste_btn_container);
        flPasteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pasting goes through setText, so the text watcher validates the pasted link at
                // once.
                pasteLink();
            }
        });
        flClearLink = (FrameLayout) findViewById(R.id.fl_post_layout_clear_btn_container);
        flClearLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text sends the watcher down its empty branch, which clears the
                // error and helper text.
                etLayoutLink.setText("");
            }
        });

        ivPickBase = (ImageView) findViewById(R.id.iv_pick_base);
        ivPickBase.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_photo)
                .color(getResources().getColor(R.color.grey600))
                .sizeDp(24)
        );
        flPickBase = (FrameLayout) findViewById(R.id.fl_pick_base);
        flPickBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recordEvent("click_choose_file", "post_layout", "click_choose_file");
                checkPermissionToAccessImage();
            }
        });
        ivDeleteBase = (ImageView) findViewById(R.id.iv_delete_base);
        ivDeleteBase.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_trash_o)
                .color(getResources().getColor(R.color.grey50))
                .sizeDp(24)
        );
        flDeleteBase = (FrameLayout) findViewById(R.id.fl_delete_base);
        flDeleteBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recordEvent("click_clear_file", "post_layout", "click_clear_layout");
                // Only the Uri is cleared here; uploadLayout then sets file to null, so an earlier
                // image is not sent.
                imageUri = null;
                ivLayoutImage.setImageResource(R.drawable.placeholder);
                ivPickBase.setImageDrawable(new IconicsDrawable(PostLayoutActivity.this).icon(FontAwesome.Icon.faw_photo)
                        .color(getResources().getColor(R.color.grey600))
                        .sizeDp(24)
                );
                flDeleteBase.setVisibility(View.INVISIBLE);
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, tagSuggestions);
        tvLayoutTags.setAdapter(adapter);
        // A period, a newline and a semicolon each end the current entry as a chip, each with its
        // own behavior code.
        tvLayoutTags.addChipTerminator('.', 0);
        tvLayoutTags.addChipTerminator('\n', 2);
        tvLayoutTags.addChipTerminator(';', 1);

        // Text that is not a chip is turned into chips on validation, so getChipValues sees every
        // entered tag.
        tvLayoutTags.setNachoValidator(new ChipifyingNachoValidator());
        tvLayoutTags.enableEditChipOnTouch(true, true);
        // Click on chip workflow
        tvLayoutTags.setOnChipClickListener(new NachoTextView.OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip, MotionEvent motionEvent) {
                String chipText = "" + chip.getText();
                Log.d(TAG, "onChipClick: " + chipText);
            }
        });
        tvLayoutTags.setOnChipRemoveListener(new NachoTextView.OnChipRemoveListener() {
            @Override
            public void onChipRemove(Chip chip) {
                String chipText = "" + chip.getText();
                Log.d(TAG, "onChipRemoved: " + chipText);
                // After a chip is removed the caret moves to the end of the text so typing
                // continues after the last chip.
                int pos = tvLayoutTags.getText().length();
                tvLayoutTags.setSelection(pos);
            }
        });
        tvLayoutTags.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged: " + s.toString());

                // The floating "tags" label is visible only while the tag field has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    tvFloatingTagsText.setVisibility(View.VISIBLE);
                } else {
                    tvFloatingTagsText.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnPost = (Button) findViewById(R.id.btn_ac_post_layout_post);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordEvent("click_submit", "post_layout", "click_submit");
                // Focus is cleared before reading the fields, which can let the tag validator turn
                // pending text into chips first.
                etLayoutLink.clearFocus();
                etLayoutTitle.clearFocus();
                tvLayoutTags.clearFocus();
                uploadLayout();
            }
        });
        btnCancel = (Button) findViewById(R.id.btn_ac_post_layout_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recordEvent("click_cancel", "post_layout", "click_cancel");
                finish();
            }
        });
    }


    private void pasteLink() {
        try {
            ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipBoard != null) {
                ClipData clipData = clipBoard.getPrimaryClip();
                if (clipData != null) {
                    if (clipData.getItemCount() > 0) {
                        // Only the first clipboard item is used; any exception, such as an item
                        // with no text, is printed and the link field is left unchanged.
                        ClipData.Item shareItem = clipData.getItemAt(0);
                        String linkValue = shareItem.getText().toString();
                        etLayoutLink.setText(linkValue);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called after a successful upload; tags must already hold the list set by uploadLayout, since
     * it is cleared in place, and hallType and level stay empty until a new link is checked.
     */
    private void resetLayoutInfo() {

        helperText = "";
        hallType = "";
        level = 0;
        tags.clear();

        etLayoutLink.setText("");
        etLayoutTitle.setText("");
        tvLayoutTags.setText("");

        imageUri = null;
        ivLayoutImage.setImageResource(R.drawable.placeholder);

        ivPickBase.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_photo)
                .color(getResources().getColor(R.color.grey600))
                .sizeDp(24)
        );
        flDeleteBase.setVisibility(View.GONE);
    }


    /**
     * A null bundle leaves the form as it is; title and link are set at once, the image only when
     * a Uri string was saved.
     */
    private void restoreData(final Bundle savedInstanceState) {

        Log.d(TAG, "restoreData : called");

        if (savedInstanceState != null) {
            Log.i(TAG, "restoreData : NOT NULL");

            String title = savedInstanceState.getString("EXTRA_TITLE");
            etLayoutTitle.setText("" + title);

            String link = savedInstanceState.getString("EXTRA_LINK");
            etLayoutLink.setText("" + link);

            String imageUriString = savedInstanceState.getString("EXTRA_URI");
            // A restored image also gets the dimmed pick icon and a visible delete button,
            // matching the state after a crop.
            if (!TextUtils.isEmpty(imageUriString)) {
                imageUri = Uri.parse(imageUriString);
                ivLayoutImage.setImageURI(imageUri);
                ivPickBase.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_photo)
                        .color(getResources().getColor(R.color.grey50))
                        .sizeDp(24));
                flDeleteBase.setVisibility(View.VISIBLE);
            }

            // Tags are set 400 ms later on the main thread rather than with the other fields.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> tagList = savedInstanceState.getStringArrayList("EXTRA_TAGS");
                    tvLayoutTags.setText(tagList);
                }
            }, 400);
        }
    }


    /**
     * Resolves the Uri to a file path through FileUtils, then sets fileExt, file and fileSize; a
     * null Uri changes nothing.
     */
    private void setImageFileExt(Uri imageUri) {

        Log.e(TAG, "setImageFileExt : URI : " + imageUri);

        if (imageUri != null) {

            String path = FileUtils.getPath(this, imageUri);
            // For a path ending in "base.jpg" this gives "jpg"; with no dot, lastIndexOf returns
            // -1 and the whole path is kept.
            fileExt = path.substring(path.lastIndexOf(".") + 1);
            Log.e(TAG, "setImageFileExt : PATH : " + path);

            file = new File(path);

            if (file != null && file.exists()) {

                Log.e(TAG, "setImageFileExt : URI : Exist");

                // Integer division truncates, so 2,560,500 bytes gives 2500 KB.
                fileSize = (int) (file.length() / 1024); // Size in KB

                Log.e(TAG, "setImageFileExt : fileSize : " + fileSize);
            }
        }
    }

    /**
     * Checks run in order: signed-in account, network, image file, form metadata, then village
     * name; the first failure shows a toast or dialog and stops.
     */
    private void uploadLayout() {

        String errorMessage;
        Resources res = getResources();


        if (TextUtils.isEmpty(mAccount.getFbUID())) {
            errorMessage = res.getString(R.string.cbd_toast_signin_error_text);
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return;
        } else {

            if (!NetworkUtils.hasConnectivity(this)) {
                errorMessage = res.getString(R.string.cbd_toast_text_internet_connection_disabled);
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // With no image picked (or the picked one removed) there is no file, so an image from an
        // earlier try is not uploaded and the service refuses the upload.
        if (imageUri != null) {

            setImageFileExt(imageUri);
        } else {
            file = null;
        }

        // These fields keep the submitted values so setProfileAndLauoutData can send the same
        // upload after the village name is entered.
        title = etLayoutTitle.getText().toString();
        link = etLayoutLink.getText().toString();
        tags = tvLayoutTags.getChipValues();

        if (!checkMetaData(title, link, tags)) {
            return;
        }

        // Without a village name the upload waits for the display-name dialog; the activity is
        // passed to it, and setProfileAndLauoutData can then start the upload with the stored
        // fields.
        if (TextUtils.isEmpty(mAccount.getProfile().getVillageName())) {

            DialogUtils.showDisplayNameDialog(this, mAccount.getProfile(), this);
        } else {
            // The isUploading guard drops repeated taps until the service reports success or
            // failure.
            if (!isUploading) {
                isUploading = true;
                DialogUtils.showDialog(proDialog);
                // hallType and level are the values parsed by the last checkLink call, which match
                // the link only because the watcher re-checks every edit.
                layoutService.uploadLayoutToFirebase(file, fileExt, title, hallType, level, link, tags);
            }
        }
    }


    /**
     * Parses the query after the first "?", finds the id parameter and splits it on "%3A"; the
     * text after the first two characters of the first piece is the level, and a second piece of
     * "BB" means builder hall, anything else town hall.
     */
    public boolean checkLink(String link) {
        Log.i(TAG, "checkLink: link: " + link);

        // Reset first, so every early return or caught exception leaves the link marked invalid;
        // hallType, level and helperText keep their earlier values on those paths.
        isLinkValid = false;

        try{
            if (link.contains("link.clashofclans.com")) {

                // A link without "?" yields a single part and is rejected.
                String[] parts = link.split("\\?");
                if (parts.length < 2) {
                    Log.e(TAG, "checkLink: error: 1");
                    return false;
                }

                String queryString = parts[1];
                Log.i(TAG, "checkLink: queryString: " + queryString);

                parts = queryString.split("&");
                Map<String, String> queryParamsMap = new HashMap<>();
                // Each "key=value" pair goes into the map, a repeated key keeps its last value,
                // and a pair with no "=" throws, which the catch turns into a false result.
                for (String part : parts) {
                    String[] subParts = part.split("=");
                    queryParamsMap.put(subParts[0], subParts[1]);
                }

                if (queryParamsMap.containsKey("id")) {

                    String id = queryParamsMap.get("id");
                    // For an id of "TH12%3AXX%3Aabc" the pieces are "TH12", "XX" and "abc", so the
                    // level is 12, hallType is "th" and helperText becomes "TownHall 12";
                    // "BH9%3ABB%3Aabc" gives 9, "bh" and "BuilderHall 9".
                    parts = id.split("%3A");
                    Log.i(TAG, "checkLink: parts[0]: " + parts[0] + " parts[1]: " + parts[1]);

                    // A first piece whose text after two characters is not an integer throws
                    // NumberFormatException, caught below as an invalid link.
                    int requiredLevel = Integer.parseInt(parts[0].substring(2));

                    String type = "TownHall";
                    if (parts[1].equals("BB")) {
                        type = "BuilderHall";
                        hallType = "bh";
                    } else {
                        hallType = "th";
                    }
                    helperText = type;
                    // A level of zero or below replaces the level from an earlier check too, so
                    // the level > 0 test that follows refuses the link.
                    level = requiredLevel;
                    if (requiredLevel > 0) {
                        helperText = helperText + " " + level;
                    }

                    if (!TextUtils.isEmpty(hallType) && level > 0) {
                        isLinkValid = true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult : requestCode : "+requestCode+" resultCode : "+resultCode);

        String info;

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 100:
                case 101:

                    Uri pickImageResultUri = CropImage.getPickImageResultUri(this, data);
                    Log.e(TAG, "onActivityResult : 1 URI : "+pickImageResultUri.toString());
                    gotoCropImageScreen(pickImageResultUri);
                    break;
                case 203:

                    CropImage.ActivityResult result = CropImage.getActivityResult(data);

                    if (result.getUri() != null) {

                        Log.e(TAG, "onActivityResult : URI : " + result.getUri());

                        // Storing the Uri here is what later lets uploadLayout find the file; the
                        // pick icon is dimmed and the delete button shown.
                        imageUri = result.getUri();

                        ivLayoutImage.setImageURI(result.getUri());
                        ivPickBase.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_photo)
                                .color(getResources().getColor(R.color.grey50))
                                .sizeDp(24)
                        );
                        flDeleteBase.setVisibility(View.VISIBLE);
                    } else if (mImage != null) {
                        Log.e(TAG, "onActivityResult : BITMAP : FOUND");
                        // The ratio keeps one decimal by integer math: a 1920 by 1080 image gives
                        // 19200 / 1080 = 17, then 1.7.
                        double ratio = (mImage.getWidth() * 10 / mImage.getHeight()) / 10.00;
                        int bytes = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                            bytes = mImage.getByteCount() / 1024;
                        info = "(" + mImage.getWidth() + ", " + mImage.getHeight() + "), Ratio: " + ratio + ", Bytes: " + bytes + "K";
                        Log.e(TAG, "onActivityResult : BITMAP : INFO : " + info);
                    }
                    break;
            }
        } else if (mImage != null) {
            double ratio = (mImage.getWidth() * 10 / mImage.getHeight()) / 10.00;
            int bytes = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                bytes = mImage.getByteCount() / 1024;
            info = "(" + mImage.getWidth() + ", " + mImage.getHeight() + "), Ratio: " + ratio + ", Bytes: " + bytes + "K";
            Log.d("TAG", "onActivityResult : OLD BITMAP : INFO : " + info);
        }
    }

    @Override
    public void onBackPressed() {

        // Returns RESULT_OK to the caller if any upload succeeded on this screen, otherwise
        // RESULT_CANCELED.
        if (isUploaded) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        recordEvent("click_back_device", "post_layout", "click_back");

        super.onBackPressed();
    }

    @Override
    public void onBackendConnected() {
        // The service account is read once the service binds; uploadLayout reads mAccount for the
        // sign-in and village-name checks.
        mAccount = layoutService.getAccount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate : called");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_post_layout);

        setupToolbar(getString(R.string.cbd_screen_title_post));

        initViews();

        incrementAdShowCounter();

        recordScreenView(TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_post_layout, menu);

        menu.findItem(R.id.menu_instructions)
                .setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_info_circle)
                        .color(getResources().getColor(R.color.app_white))
                        .sizeDp(20));

        // Posting delays the lookup of the menu item's view until after this method returns and
        // the menu is in place, so the first intro can target it.
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                View view = findViewById(R.id.menu_instructions);
                showIntro(view, "intro_post_layout_instructions",
                        getResources().getString(R.string.cbd_showcase_title_post_layout_instructions));
            }
        });
        return true;
    }

    @Override
    public void onImageDownloadFailed() {

        Log.d("TAG", "onImageDownloadFailed : called");
    }

    @Override
    public void onImageDownloaded() {

        Log.d("TAG", "onImageDownloaded : called");
    }

    @Override
    public void onImageUploadFailed() {

        Log.d("TAG", "onImageUploadFailed : called");
        // Clearing the flag lets the user tap post again; the form is kept as entered.
        isUploading = false;
        DialogUtils.hideDialog(proDialog);
        Toast.makeText(this, getString(R.string.cbd_toast_layout_post_failed_text), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onImageUploaded(Uri uri) {

        Log.d("TAG", "onImageUploaded : called");
        isUploading = false;
        // Success marks the screen's result as OK, then clears the form so another layout can be
        // posted.
        isUploaded = true;
        DialogUtils.hideDialog(proDialog);
        resetLayoutInfo();

        DialogUtils.showAlertDialog(this,
                getString(R.string.cbd_dialog_upload_success_title),
                getString(R.string.cbd_dialog_upload_success_content),
                getString(R.string.cbd_btn_text_ok),
                new OnDialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_instructions: {

                Intent intent = new Intent(this, InstructionActivity.class);
                startActivity(intent);
                break;
            }

            // Sets the same result as the back button, then finishes.
            case android.R.id.home: {

                if (isUploaded) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }

                finish();
                recordEvent("click_back_action_bar", "post_layout", "click_back");
            }
            break;
            default:
                break;
        }
        // Every item, handled or not, is still passed to the parent handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressUpdated(double percentage) {

    }

    /**
     * REQUEST_CODE_EXTERNAL_STORAGE is the storage permission request. On a grant, it opens
     * gallery or camera picking according to isFromGallery and isFromCamera. isFromGallery starts
     * true, so the gallery wins while both are set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE) {

            Log.i(TAG, "Received response for external storage permissions request.");

            // Check if the ONLY required permissions have been granted
            if (PermissionUtils.verifyPermissions(grantResults)) {

                // External permissions have been granted.
                if (isFromGallery) {

                    CropImage.startGalleryImagePickActivity(this);
                } else if (isFromCamera) {

                    CropImage.startCameraImagePickActivity(this);
                }
            } else {

                Log.i(TAG, "Permissions were NOT granted.");
                recordEvent("no_permission", "Post Layout", "read write permission not granted");
                Toast.makeText(this, getString(R.string.cbd_toast_text_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        } else {

            // Any other request code shows the cancel toast and is passed on to the parent
            // handler.
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        Log.i(TAG, "onRestoreInstanceState : called");

        // restoreData runs before the parent's own restore.
        restoreData(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        Log.i(TAG, "onSaveInstanceState : called");
        String title = etLayoutTitle.getText().toString();
        outState.putString("EXTRA_TITLE", "" + title);

        List<String> tagList = tvLayoutTags.getChipValues();
        // Saves the current chip values so restoreData can set them again after its delay.
        outState.putStringArrayList("EXTRA_TAGS", (ArrayList<String>) tagList);

        String link = etLayoutLink.getText().toString();
        outState.putString("EXTRA_LINK", "" + link);

        // EXTRA_URI is written only when an image is picked, so restoreData skips the image part
        // otherwise.
        if (imageUri != null) {
            outState.putString("EXTRA_URI", imageUri.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserClicked(String materialIntroViewId) {

        // Each dismissed hint starts the next one: instructions, then pick base, then paste link,
        // after which the chain stops.
        if (materialIntroViewId == "intro_post_layout_instructions") {

            showIntro(ivPickBase, "intro_post_layout_pick_base",
                    getResources().getString(R.string.cbd_showcase_title_post_layout_pick_base));
        } else if (materialIntroViewId == "intro_post_layout_pick_base") {

            showIntro(ivPaste, "intro_post_layout_paste_link",
                    getResources().getString(R.string.cbd_showcase_title_post_layout_paste_link));
        }
    }


    /**
     * Retries the upload after the display-name dialog, saving the profile first; it relies on
     * file, fileExt, title, link and tags stored by the last uploadLayout call.
     */
    public void setProfileAndLauoutData(String villageName, String playerTag) {

        if (TextUtils.isEmpty(playerTag)) {

            // A missing player tag is sent as an empty string.
            playerTag = "";
        }

        if (!TextUtils.isEmpty(villageName)) {
            if (!isUploading) {
                isUploading = true;
                DialogUtils.showDialog(proDialog);

                layoutService.updateUserProfileData(villageName, playerTag);
                layoutService.uploadLayoutToFirebase(file, fileExt, title, hallType, level, link, tags);
            }
        } else {
            Resources res = getResources();
            String errorMessage = res.getString(R.string.cbd_toast_village_name_not_found_error_text);
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows one intro hint on the given view after 200 ms, with this activity as listener so
     * onUserClicked can chain the next hint by its id.
     */
    public void showIntro(View view, String id, String content) {

        MaterialIntroView.Builder builder = new MaterialIntroView.Builder(this)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(content)
                .setTarget(view)
                .setListener(this)
                .setUsageId(id);

        // For RTL feature
        if (!isRTL()) {
            // The dot animation is added only for left-to-right layouts.
            builder.enableDotAnimation(true);
        }

        // Show Introduction
        builder.show();
    }

}
