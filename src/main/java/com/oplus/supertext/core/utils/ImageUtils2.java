/*
 * Rotates bitmaps, builds timestamped file paths in the app's private files directory, and writes
 * a bitmap as JPEG or a string as UTF-8 to a file. A path from createSaveFilePath can be handed to
 * saveBitmapToPath or saveText, and failures while writing are logged and returned as false.
 */
package com.oplus.supertext.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class ImageUtils2 {
    private static final String SAVE_FILE_TAG = "super_text_";

    /**
     * A 90 or 270 degree turn swaps the size, e.g. 400x300 becomes 300x400. A null source or a
     * zero angle returns the input itself, and the input is not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap sourceBitmap, int rotate, boolean isRecycleBitmap) {
        if (sourceBitmap == null) {
            return sourceBitmap;
        }
        if (rotate == 0) {
            return sourceBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotate);
        Bitmap bit_temp = Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                matrix,
                false);
        // The source is recycled only after the rotated copy exists, so a caller passing true must
        // not use sourceBitmap again.
        if (isRecycleBitmap) {
            sourceBitmap.recycle();
        }
        return bit_temp;
    }


    /**
     * The name is super_text_, then 14 timestamp digits, then savePathPost if it is non-empty,
     * then a dot and postfix; e.g. "_crop" and "jpg" give super_text_<digits>_crop.jpg. The same
     * arguments within one second give the same path. Returns null if the folder is absent and
     * cannot be made.
     */
    public static String createSaveFilePath(Context context, String savePathPost, String postfix) {
        LocalDateTime time = LocalDateTime.now();
        // Locale.US keeps the digits ASCII whatever the device locale.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US);
        String fileName = SAVE_FILE_TAG
                + time.format(formatter)
                + (TextUtils.isEmpty(savePathPost) ? "" : savePathPost) + "."
                + postfix;
        File path = new File(context.getFilesDir(), "super_text");
        if (!path.isDirectory() && !path.mkdirs()) {     //创建路径
            SuperTextLog.error("ImageUtils", "getPath err");
            return null;
        }
        return path.getPath() + File.separatorChar + fileName;
    }



    /**
     * A recycled bitmap counts as empty just like null, since its pixels can no longer be drawn or
     * saved.
     */
    public static boolean isBitmapEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * The output is always JPEG at quality 100, whatever extension the file has.
     */
    public static boolean saveBitmap(Bitmap bitmap , File file) {
        return saveBitmapWithQuality(bitmap, file, 100);
    }

    /**
     * Truncates the file before writing. Any exception, such as a null bitmap or an unopenable
     * path, is logged at debug level and returns false.
     */
    public static boolean saveBitmapWithQuality(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            SuperTextLog.debug("ImageUtils", "saveBitmap Exception:" + e);
            return false;
        }
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
        File file = new File(path);
        return saveBitmap(bitmap, file);
    }

    /**
     * Truncates the file first. A null text or a write error is logged and returns false.
     */
    public static boolean saveText(String text, String path) {
        boolean ret = true;
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        } catch (Exception exception) {
            SuperTextLog.error("ImageUtils", "save text err = " + exception.getMessage());
            ret = false;
        }
        return ret;
    }
}
