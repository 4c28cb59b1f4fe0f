package com.coloros.ocrscanner.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.oplus.scanner.common.utils.ApplicationHolder;
import com.oplus.scanner.common.utils.FileUtils2;

import java.io.File;

/**
 * Uris for the older document screens' pictures: the album entry a saved page gets, and the
 * content Uri that another app (the OCR service) is allowed to read.
 */
public final class FileUriUtils {
    private static final String TAG = "FileUriUtils";
    private static final String AUTHORITY = "com.coloros.ocrscanner.image";

    private FileUriUtils() {
    }

    /** Copies the picture at path into the album and returns its media Uri, or null on failure. */
    public static Uri getMediaUri(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        return FileUtils2.insertImageToGallery(path, ApplicationHolder.getApplication(), file.getName());
    }

    /** Before Q: registers the picture at path in the album and returns its Uri string, or "". */
    public static String getContentPath(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri == null ? "" : uri.toString();
    }

    /** A content Uri for the picture that packageName may read, or null when it can't be shared. */
    public static Uri getUriForPackage(Context context, String path, String packageName) {
        if (path == null) {
            return null;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "getUriForPackage: " + e.getMessage());
            return null;
        }
    }

    /** Saves the picture into the album; its media Uri, or null on failure. */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        return FileUtils2.saveBitmapToGallery(context, bitmap, "translate_pic_" + System.currentTimeMillis());
    }
}
