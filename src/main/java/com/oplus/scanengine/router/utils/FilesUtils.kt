/*
 * Saves images into shared storage. saveBitmapToGallery writes the bitmap to a temporary file and
 * hands its path to saveImageToGalleryOverQ. That method inserts a pending MediaStore row under
 * Pictures/OcrScanner, copies the file's bytes into it through realSaveImageToGalleryOverQ, and
 * then either publishes or deletes the row. saveImageToGallery is a separate route that copies a
 * file into the external files directory and broadcasts a media scan. Failures are logged and
 * returned as null.
 */
package com.oplus.scanengine.router.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.wrapper.os.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FilesUtils {

    private const val OCR_SCANNER_DESCRIPTION = "OcrScanner"

    const val OCR_SCANNER_PATH = "Pictures/${OCR_SCANNER_DESCRIPTION}"

    private const val IMAGE_SIZE = 16 * 1024

    private const val TAG = "FilesUtils"

    /**
     * Streams the source file into the content URI in IMAGE_SIZE chunks and returns that URI only
     * after the whole copy finishes. A null URI or an IOException gives null. Each stream is
     * closed in its own try, so one failed close does not skip the other.
     */
    @JvmStatic
    private fun realSaveImageToGalleryOverQ(context: Context, uri: Uri?, sourcePath: String?): Uri? {
        var fos: FileOutputStream? = null
        var inputStream: FileInputStream? = null
        var res: Uri? = null
        val collection =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        try {
            fos = if (uri != null) context.contentResolver.openOutputStream(uri) as FileOutputStream else null
            if (fos != null) {
                val file = if (sourcePath != null) {
                    File(sourcePath)
                } else {
                    null
                }
                inputStream = FileInputStream(file)
                val data = ByteArray(IMAGE_SIZE)
                var dataLen: Int
                var byteLen = 0
                // read returns -1 at end of file, which ends the loop. dataLen is the number of
                // bytes actually read, so the last partial chunk is written without leftover
                // bytes.
                while (inputStream.read(data).also { dataLen = it } > 0) {
                    fos.write(data, 0, dataLen)
                    byteLen += dataLen
                }
                LogUtils.d(TAG, "Write $byteLen bytes for photo $collection")
                res = uri
            }
        } catch (imageException: IOException) {
            LogUtils.d(TAG, imageException.message)
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                LogUtils.d(TAG, "fos IOException : ${e.message}")
            }
            try {
                inputStream?.close()
            } catch (ex: IOException) {
                LogUtils.d(TAG, "inputStream IOException : ${ex.message}")
            }
        }
        return res
    }

    /**
     * Returns null for a null context or bitmap or an unwritten temporary file, and also when any
     * exception is logged.
     */
    @JvmStatic
    fun saveBitmapToGallery(
        context: Context?,
        bitmap: Bitmap?,
        displayName: String?
    ): Uri? {
        try {
            if (context == null) {
                return null
            }
            val path = if (bitmap != null) ImageUtils.saveTmpBitmap(bitmap, context) else null
            if (path == null) {
                return null
            }
            if (!TextUtils.isEmpty(path)) {
                val file = File(path)
                ImageUtils.saveAttributes(file)
                return saveImageToGalleryOverQ(path, context, displayName)
            } else {
                return null
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "saveBitmapToGallery error : $e")
            return null
        }
    }

    /**
     * Copies the file into the external files directory under the same file name, then requests a
     * media scan. Returns the containing directory, or null if the path is empty, the directory is
     * unavailable, or the copy throws or reports false.
     */
    @JvmStatic
    fun saveImageToGallery(context: Context, path: String): String? {
        val newPath: String?
        val absLocalCache = AbsLocalCache(context)
        if (TextUtils.isEmpty(path)) {
            return null
        }
        if (absLocalCache.getRootPath(context) == null) {
            return null
        } else {
            // Keeps only the file name: for "/a/b/img.jpg" lastIndexOf gives 4 and substring(5)
            // yields "img.jpg". With no separator the index is -1 and the whole path is kept.
            val pathIndex = path.lastIndexOf(File.separator)
            val filename = path.substring(pathIndex + 1, path.length)
            newPath = absLocalCache.getRootPath(context) + File.separator + filename
            val file = File(path)
            val newFile = File(newPath)
            // An existing file with the same name is removed first. A failed delete is only
            // logged, and the copy still runs.
            if (newFile.exists() && !newFile.delete()) {
                LogUtils.d(TAG, "saveImageToGallery delete fail!")
            }
            try {
                if (!FileUtils.copyFile(file, newFile)) {
                    return null
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "FileUtilsNative.copyFile error : ${e.message}")
                return null
            }
            val uri = Uri.parse(StringBuilder("file://").append(newPath).toString())
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            return newFile.parent
        }
    }

    /**
     * Returns the new row's URI, or null for an empty path or a failed copy. The row is written
     * with IS_PENDING 1 and switched to 0 only after all bytes are written.
     */
    @JvmStatic
    fun saveImageToGalleryOverQ(
        path: String?,
        context: Context,
        displayName: String? = null
    ): Uri? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val collection =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val values = ContentValues()
        val currentTime = System.currentTimeMillis()
        // The MIME type is set only together with a display name. Without a display name, neither
        // is put into the values.
        if (displayName != null) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime)
        values.put(MediaStore.Images.Media.DESCRIPTION, OCR_SCANNER_DESCRIPTION)
        values.put(MediaStore.Images.Media.IS_PRIVATE, false)
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        values.put(MediaStore.Images.Media.RELATIVE_PATH, OCR_SCANNER_PATH)
        // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN is in milliseconds, so
        // 12345 ms is stored here as 12.
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000)

        val currentUri: Uri? = context.contentResolver.insert(collection, values)

        val savedUri = realSaveImageToGalleryOverQ(context, currentUri, path)
        if (savedUri != null) {
            // Clearing the values first makes the update change only IS_PENDING and leaves the
            // other columns as they were inserted.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            context.contentResolver.update(savedUri, values, null, null)
            return currentUri
        } else {
            // The inserted row is deleted.
            currentUri?.let {
                context.contentResolver.delete(it, null, null)
            }
            return null
        }
    }
}
