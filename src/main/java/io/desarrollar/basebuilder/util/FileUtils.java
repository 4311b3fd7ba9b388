package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.net.Uri;

/**
 * File helpers for picked and cropped images.
 */
public class FileUtils {

    /**
     * Returns the file system path of a file:// Uri, as CropLayoutActivity gives for the cropped
     * image.
     */
    public static String getPath(Context context, Uri uri) {
        return uri.getPath();
    }
}
