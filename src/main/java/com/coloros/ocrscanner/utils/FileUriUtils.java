package com.coloros.ocrscanner.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.oplus.scanner.common.utils.ApplicationHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uris for the older document screens' pictures: the album entry a saved page gets, and the
 * content Uri that another app (the OCR service) is allowed to read.
 */
public final class FileUriUtils {
    private static final String TAG = "FileUriUtils";
    private static final String AUTHORITY = "com.coloros.ocrscanner.image";
    private static final String ALBUM_FOLDER = Environment.DIRECTORY_PICTURES + "/Scanner";

    private FileUriUtils() {
    }

    /** Copies the picture at path into the album and returns its media Uri, or null on failure. */
    public static Uri getMediaUri(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        ContentResolver resolver = ApplicationHolder.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, ALBUM_FOLDER);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return uri;
        } catch (Exception e) {
            LogUtils.e(TAG, "getMediaUri: " + e.getMessage());
            resolver.delete(uri, null, null);
            return null;
        }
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
}
