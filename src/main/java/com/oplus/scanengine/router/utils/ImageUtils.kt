package com.oplus.scanengine.router.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.ExifInterface
import com.oplus.scanengine.common.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object ImageUtils {

    private const val TAG = "ImageUtils"

    private const val TMP_POSTFIX = ".tmp"

    const val COMPRESS_QUALITY_HIGH = 100

    /**
     * A null bitmap returns false without touching the file; otherwise the bitmap is saved at
     * quality 100.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File?): Boolean {
        return bitmap?.let { saveBitmap(it, file, COMPRESS_QUALITY_HIGH) } ?: false
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File?, quality: Int): Boolean {
        try {
            // Any existing file is deleted first, so a failed write leaves no old image behind.
            if (file != null && file.exists()) {
                file.delete()
            }
            // The JPEG is written into a stream that `use` closes even when compress throws. True
            // means no IOException occurred.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.flush()
                out.close()
            }
        } catch (e: IOException) {
            LogUtils.d(TAG, "saveBitmap Exception : $e")
            return false
        }
        return true
    }

    /**
     * The result is 32 hex characters with the dashes removed, so it is unique enough to serve as
     * a temp file name.
     */
    @JvmStatic
    private fun generateGUID(): String? {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }

    @JvmStatic
    fun saveAttributes(file: File?) {
        try {
            if (file != null) {
                val time = Date()
                val timestamp =
                    SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(time)
                // The fraction of the second goes into SubSecTimeOriginal zero-padded, e.g.
                // 1234567 ms gives "567" and 5 ms gives "005".
                val milliSeconds = time.time % 1000
                LogUtils.d(
                    TAG,
                    "saveBitmap ExifInterface ${time.time} $timestamp ${
                        String.format(
                            "%03d",
                            milliSeconds
                        )
                    }"
                )
                // This rewrites the existing file, so it must run after the JPEG has been written.
                val exif = ExifInterface(file)
                exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, timestamp)
                exif.setAttribute(
                    ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
                    String.format("%03d", milliSeconds)
                )
                exif.saveAttributes()
            }
        } catch (e: IOException) {
            LogUtils.e(TAG, "saveAttributes error : ${e.message}")
        }
    }

    @JvmStatic
    fun saveTmpBitmap(bitmap: Bitmap?, context: Context): String? {
        val cache = TempFileCache(context)
        val path = cache.getAbsolutePath(generateGUID() + TMP_POSTFIX)
        // A null or empty cache path returns null, and so does a failed save.
        if (path.isNullOrEmpty()) {
            return null
        }
        return path?.let {
            if (!saveBitmap(bitmap, File(it))) null else it
        }
    }

}
