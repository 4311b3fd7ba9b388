/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper, not served; the
 * project calls members the library never had). Only what BaseActivity, PostLayoutActivity,
 * ImagePickUtils and CropLayoutActivity use: picking an image and passing the crop result.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class CropImage {

    private static final String TAG = "CropImage";

    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    // request codes PostLayoutActivity expects for the two pickers
    private static final int PICK_IMAGE_GALLERY_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_CAMERA_REQUEST_CODE = 101;

    // where a camera picture is written
    private static final String CAPTURE_FILE_NAME = "pickImageResult.jpeg";

    private CropImage() {
    }

    /**
     * The crop screen's result: the Uri of the cropped image.
     */
    public static final class ActivityResult implements Parcelable {

        /**
         * Holds only the Uri; the library's result also carries the original Uri, error, crop
         * rectangle, rotation and sample size.
         */
        private final Uri mUri;

        public ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.<Uri>readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }

    /**
     * Opens the system picker for an image, result under request code 100.
     */
    public static void startGalleryImagePickActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_GALLERY_REQUEST_CODE);
    }

    /**
     * Opens the camera app, result under request code 101 (its thumbnail is saved by
     * getPickImageResultUri).
     */
    public static void startCameraImagePickActivity(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_IMAGE_CAMERA_REQUEST_CODE);
    }

    /**
     * The picked image: the data Uri of a gallery result, else the camera's picture saved to
     * the cache directory.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        File file = new File(context.getCacheDir(), CAPTURE_FILE_NAME);
        // Only the camera's small "data" thumbnail is saved here; the library passes EXTRA_OUTPUT
        // so the camera writes the full picture.
        Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
        if (bitmap != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                Log.e(TAG, "saving camera picture failed", e);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * True when READ_EXTERNAL_STORAGE is not granted and the Uri cannot be opened without it.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The result the crop screen put under CROP_IMAGE_EXTRA_RESULT, or null.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
    }
}
