package io.desarrollar.basebuilder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Image picking for screens that want the picked image itself, not a crop (the own layout
 * screen). The result helpers are the cropper's.
 */
public class ImagePickUtils {

    /**
     * Opens the system picker for an image; the result comes back under requestCode.
     */
    public static void startPickImageActivity(Activity activity, int requestCode) {
        // ACTION_GET_CONTENT with an image MIME type lets any app that serves images answer; the
        // result Intent carries the chosen Uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Results are read the same way as in the cropper's own pick flow.
        return CropImage.getPickImageResultUri(context, data);
    }

    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        // True when reading this Uri needs a storage permission the app does not hold yet.
        return CropImage.isReadExternalStoragePermissionsRequired(context, uri);
    }
}
