/*
 * Provides stream and file helpers, plus saving images to the shared gallery through MediaStore.
 * saveBitmapToGallery writes the bitmap to a temp file with ImageUtils. insertImageToGallery then
 * adds a pending MediaStore row, and copyFileToUri streams the file's bytes into that row. The row
 * is published by clearing IS_PENDING, or deleted if the copy failed. Caught errors are logged
 * through LogUtils2 and reported as null or partial text.
 */
package com.oplus.scanner.common.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

object FileUtils2 {
    private const val TAG = "FilesUtils"

    private val documentsDir = Environment.DIRECTORY_DOCUMENTS

    /**
     * A null input returns at once, leaving the output untouched and open. Otherwise all bytes are
     * copied and the output is closed, so callers must not write to it afterwards. The input
     * stream is left open.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyStream(stream: InputStream?, outputStream: OutputStream) {
        if (null == stream) {
            return
        }
        stream.transferTo(outputStream)
        outputStream.flush()
        outputStream.close()
    }

    @JvmStatic
    fun deleteRecursively(dir: File): Boolean {
        // A missing path counts as already deleted.
        if (!dir.exists()) return true
        if (dir.isDirectory) {
            val children = dir.listFiles()
            // Children are deleted first because File.delete fails on a non-empty directory. Their
            // results are not checked, but any child left behind makes the final delete of dir
            // fail.
            children.forEach { child: File? -> child?.let { deleteRecursively(it) } }
        }
        return deleteFile(dir)
    }

    @JvmStatic
    fun deleteFile(file: File): Boolean {
        // Returns true when the file is already absent or the delete succeeds.
        return !file.exists() || file.delete()
    }

    @JvmStatic
    fun readAssetFile(context: Context?, filePath: String): String {
        if (context == null || TextUtils.isEmpty(filePath)) {
            LogUtils2.logDebug(TAG, "readFileFromAssets: context is null or filePath isEmpty")
            return ""
        }
        val code = StringBuilder()
        // assets.open sits outside the try, so a missing asset throws IOException to the caller.
        // Read errors inside the loop are only logged, and the lines read so far are returned.
        val inputReader = InputStreamReader(context.assets.open(filePath))
        val bufReader = BufferedReader(inputReader)
        try {
            var line: String?
            while ((bufReader.readLine().also { line = it }) != null) {
                // readLine drops line terminators, so a "\n" is put back after each line; the
                // last one is removed below, so "a\nb" is returned as "a\nb".
                code.append(line).append('\n')
            }
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "readFileFromAssets error, path= $filePath, ${e.message}")
        } finally {
            inputReader.close()
            bufReader.close()
        }
        return code.toString().removeSuffix("\n")
    }


    @JvmStatic
    private fun copyFileToUri(context: Context, photoUri: Uri?, imagePath: String?): Uri? {
        val externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var fos: FileOutputStream? = null
        var inputStream: FileInputStream? = null
        try {
            if (photoUri != null) {
                // A null photoUri leaves fos null, so the copy is skipped and null is returned.
                fos = context.contentResolver.openOutputStream(photoUri) as FileOutputStream
            }
            if (fos != null) {
                val file = if (imagePath != null) File(imagePath) else null
                inputStream = FileInputStream(file)
                // Copies in 16 KB chunks until read returns -1. For example, a 40 KB file is
                // written as chunks of 16, 16 and 8 KB.
                val copyBuffer = ByteArray(1024 * 16)
                var len: Int
                var totalLen = 0
                while ((inputStream.read(copyBuffer).also { len = it }) > 0) {
                    fos.write(copyBuffer, 0, len)
                    totalLen += len
                }
                LogUtils2.logDebug(TAG, "Write " + totalLen + " bytes for photo " + externalContentUri.toString())
                // photoUri is returned only after every byte has been written. Both streams are
                // closed in finally either way.
                return photoUri
            }
        } catch (e: FileNotFoundException) {
            LogUtils2.logDebug(TAG, e.message)
        } catch (e: IOException) {
            LogUtils2.logDebug(TAG, e.message)
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                LogUtils2.logDebug(TAG, "fos IOException" + e.message)
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                LogUtils2.logDebug(TAG, "inputStream IOException" + e.message)
            }
        }
        return null
    }

    @JvmStatic
    fun saveBitmapToGallery(context: Context?, bitmap: Bitmap?, displayName: String?): Uri? {
        if (context == null) {
            return null
        }
        try {
            // A null bitmap gives a null path, and the method returns null.
            val imageFilePath: String? = bitmap?.let {
                ImageUtils.saveBitmapToTempFile(it, context)
            }
            if (imageFilePath == null) {
                return null
            }
            if (!TextUtils.isEmpty(imageFilePath)) {
                val imageFile = File(imageFilePath)
                // updateExifAndScan runs on the temp file before its bytes are copied into the
                // gallery row.
                ImageUtils.updateExifAndScan(imageFile)
                return insertImageToGallery(imageFilePath, context, displayName)
            }
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "saveBitmapToGallery error=$e")
        }
        return null
    }

    @JvmStatic
    fun insertImageToGallery(imagePath: String?, context: Context, displayName: String?): Uri? {
        if (TextUtils.isEmpty(imagePath)) {
            return null
        }
        val externalContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val values = ContentValues()
        val currentTime = System.currentTimeMillis()
        // Without a displayName, neither the name nor the MIME type is set.
        if (displayName != null) {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
        }
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime)
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "OcrScanner")
        values.put(MediaStore.Images.ImageColumns.IS_PRIVATE, false)
        // IS_PENDING 1 keeps the item hidden until the bytes are copied.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1)
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/OcrScanner")
        // DATE_TAKEN is in milliseconds, but DATE_ADDED and DATE_MODIFIED are in seconds. Integer
        // division turns 12345 ms into 12 s.
        val seconds: Long = currentTime / 1000
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, seconds)
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, seconds)
        val photoUri: Uri? = context.contentResolver.insert(externalContentUri, values)
        val resultUri = copyFileToUri(context, photoUri, imagePath)
        if (resultUri != null) {
            values.clear()
            // Clearing IS_PENDING is what makes the finished image visible.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            context.contentResolver.update(resultUri, values, null, null)
            return resultUri
        }
        // On copy failure the inserted row is deleted.
        photoUri?.let {
            context.contentResolver.delete(it, null, null)
        }
        return null
    }
}
