package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for picked and cropped images.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Returns a file system path for the Uri: the Uri's own path for file:// Uris; for content://
     * Uris the MediaStore "_data" column when the provider has one, otherwise the path of a copy of
     * the stream in the cache dir (named with the extension of the Uri's MIME type). Null only
     * when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getPath : no data column for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
