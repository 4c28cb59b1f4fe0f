/*
 * Creates, copies and deletes the scanner's files, and publishes images to the shared gallery
 * through MediaStore. Output files go under the public Documents/OcrScanner directory. Temporary
 * files live in a documents_manager_temporary_disk_cache folder in the app cache, which
 * createTempFile fills and clearTempFiles empties. Saving a bitmap goes through ImageUtils to get
 * a temp path. insertImageToGallery then inserts a pending MediaStore row and copyImageToUri
 * streams the bytes into it. The row is published by clearing IS_PENDING, or deleted when the copy
 * fails.
 */
package com.oplus.docscanner.common.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import app.log.DocScannerLog
import res.StringResources
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FilesUtils2 {
    private const val TAG: String = "FilesUtils"

    // 文档根目录
    private val documentsDirName: String = Environment.DIRECTORY_DOCUMENTS


    /**
     * Copies in 1 KB chunks until read returns 0 or -1. Open and write errors, including those
     * from a null path, propagate to the caller after the finally block closes whichever streams
     * were opened.
     */
    @JvmStatic
    fun copyFile(sourcePath: String?, destinationPath: String?) {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(sourcePath)
            fos = FileOutputStream(destinationPath)
            val buffer = ByteArray(1024)
            var length: Int
            while ((fis.read(buffer).also { length = it }) > 0) {
                fos.write(buffer, 0, length)
            }
        } finally {
            fis?.close()
            fos?.close()
        }
    }

    /**
     * get file signature
     */
    @JvmStatic
    fun getFileSignature(file: File?): String? {
        if (file == null) {
            return null
        }
        // Joins path, size, modification time, name, extension and existence with "|", e.g.
        // "/d/a.jpg|2048|12345|a.jpg|jpg|true". For a missing file, size and time read 0 and the
        // last field is false, so the string changes when the file is rewritten or removed.
        return file.absolutePath + "|" +
                file.length() + "|" +
                file.lastModified() + "|" +
                file.name + "|" +
                file.extension + "|" +
                file.exists()
    }

    /**
     * delete files
     */
    @JvmStatic
    fun deleteRecursively(dir: File): Boolean {
        // Children are deleted depth-first before the directory itself, because File.delete fails
        // on a non-empty directory. The returned value only reflects whether dir itself is gone.
        if (dir.exists() && dir.isDirectory) {
            dir.listFiles().forEach {
                deleteRecursively(it)
            }
        }
        return deleteFile(dir)
    }

    /**
     * delete tem disk cache dir
     */
    @JvmStatic
    fun clearTempFiles(context: Context) {
        // Only the entries inside this cache folder are removed; the folder itself is kept for
        // later createTempFile calls.
        val tempDir = context.cacheDir.path + "/documents_manager_temporary_disk_cache"
        try {
            val file = File(tempDir)
            if (!file.exists()) {
                return
            }
            val files = file.listFiles()
            files?.forEach {
                if (it.isFile) {
                    it.delete()
                } else if (it.isDirectory) {
                    deleteRecursively(it)
                }
            }
        } catch (e: Throwable) {
            // Any throwable is logged and swallowed, so entries not yet reached stay on disk.
            DocScannerLog.error(TAG, "deleteDocTmpFile error ${e.message}")
        }
    }

    @JvmStatic
    fun deleteFile(file: File): Boolean {
        // True when the file was already absent, so deleting the same file twice still reports
        // success.
        return (!file.exists() || file.delete())
    }

    @JvmStatic
    fun deleteFilePath(path: String):Boolean{
        return deleteFile(File(path))
    }

    /**
     * A path relative to the storage root, unlike the absolute paths that createOutputFile and
     * createDocumentFile build.
     */
    @JvmStatic
    val ocrScannerDirPath: String
        get() = documentsDirName + "/OcrScanner"


    @JvmStatic
    fun copyStream(input: InputStream?, outputStream: OutputStream) {
        // A null input does nothing and leaves outputStream open. Otherwise the output is flushed
        // and closed here, while the input stays open for the caller to close.
        input?.let {
            it.transferTo(outputStream)
            outputStream.flush()
            outputStream.close()
        }
    }

    @JvmStatic
    fun createOutputFile(context: Context, extension: String?, fileNameRes: Int): File {
        // The name is the resource text plus a second-resolution stamp plus extension, so the
        // extension must carry its dot; a null extension appends the text "null". Two calls within
        // the same second give the same name, and the existing file is returned unchanged.
        val date = SimpleDateFormat("yyyyMMdd_HHmmss")
        val name = context.getString(fileNameRes) + date.format(Date()) + extension
        val rootDocumentsPath = Environment.getExternalStoragePublicDirectory(documentsDirName)?.path
        val ocrScannerRootDirPath = "$rootDocumentsPath/OcrScanner"
        val imageFile = File(ocrScannerRootDirPath, name)
        if (!imageFile.parentFile.exists()) {
            imageFile.parentFile.mkdirs()
        }
        // A createNewFile failure is only logged, and the File is returned either way, so callers
        // cannot tell whether it exists.
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile()
            } catch (e: IOException) {
                DocScannerLog.debug(TAG, e.message.toString())
            }
        }
        return imageFile
    }

    @JvmStatic
    fun createTempFile(context: Context, suffix: String, fileNameRes: Int,index:Int): File {
        // A millisecond stamp plus index keeps names apart for several files made at once. The
        // pattern's space and colons become part of the file name.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
            .format(Date())
        val name =
            context.getString(fileNameRes) + date + "-$index" + suffix
        val tmpDir = context.cacheDir.path + "/documents_manager_temporary_disk_cache"
        val file = File(tmpDir, name)
        try {
            val parentDir = file.parentFile
            if (parentDir != null && !parentDir.exists()) {
                file.parentFile?.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Throwable) {
            // Errors are logged and the File is returned regardless of whether it was created.
            DocScannerLog.error(TAG, "getDocTmpSavePathFile error ${e.message}")
        }
        return file
    }

    @JvmStatic
    fun createDocumentFile(context: Context, name: String?, fileName: String?): File {
        // name is a suffix. With fileName "Invoice" and name ".pdf" the file is "Invoice.pdf", and
        // with no fileName the default document name prefixes it. There is no timestamp, so an
        // existing file of that name is reused.
        val fullName = if (fileName == null) {
            context.getString(StringResources.defaultDocumentName) + name
        } else {
            fileName + name
        }
        val ocrScannerRootDirPath =
            "${Environment.getExternalStoragePublicDirectory(documentsDirName)?.path}/OcrScanner"
        val imageFile = File(ocrScannerRootDirPath, fullName)
        if (imageFile.parentFile?.exists() == false) {
            imageFile.parentFile?.mkdirs()
        }
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile()
            } catch (e: IOException) {
                DocScannerLog.debug(TAG, e.message.toString())
            }
        }
        return imageFile
    }

    /**
     * 将原有的图片复制到图库目录下
     *
     * @param context
     * @param imageUri 复制后的图片的Uri
     * @param originalPath 原有的图片的路径
     */
    private fun copyImageToUri(context: Context, imageUri: Uri?, originalPath: String?): Uri? {
        // Used only in the log line below.
        val imageCollection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        var outputStream: FileOutputStream? = null
        var inputStream: FileInputStream? = null
        try {
            // A null uri leaves outputStream null, and the method returns null before touching the
            // source file.
            if (imageUri != null) {
                outputStream =
                    context.contentResolver.openOutputStream(imageUri) as FileOutputStream
            }
            if (outputStream == null) {
                return null
            }
            // insertImageToGallery only calls this with a non-empty path, so the File here is
            // normally non-null.
            inputStream = FileInputStream(originalPath?.let { File(it) })
            // Copies in 16 KB chunks; total is counted only for the log message.
            val buf = ByteArray(16 * 1024)
            var total = 0
            var len: Int
            while (inputStream.read(buf).also { len = it } > 0) {
                outputStream.write(buf, 0, len)
                total += len
            }
            DocScannerLog.debug(TAG, "Write $total bytes for photo $imageCollection")
            // The finally block still runs after this return, closing both streams before the
            // caller clears IS_PENDING.
            return imageUri
        } catch (e: FileNotFoundException) {
            // A missing source or an unopenable target is logged and falls through to the null
            // return, which makes the caller delete the pending row.
            DocScannerLog.debug(TAG, e.message)
        } catch (e: IOException) {
            DocScannerLog.debug(TAG, e.message)
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    DocScannerLog.debug(
                        TAG,
                        "fos IOException" + e.message
                    )
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    DocScannerLog.debug(
                        TAG,
                        "inputStream IOException" + e.message
                    )
                }
            }
        }
        return null
    }

    /**
     * Import a bitmap into the gallery
     */
    @JvmStatic
    fun saveBitmapToGallery(context: Context?, bitmap: Bitmap?, displayName: String?): Uri? {
        if (context == null) {
            return null
        }
        try {
            // ImageUtils writes the bitmap to a temp file first. A null bitmap, or a null or empty
            // path, ends with null.
            val path =
                if (bitmap != null) ImageUtils.saveBitmapToTempFile(bitmap, context) else null
            if (path == null) {
                return null
            }
            if (!TextUtils.isEmpty(path)) {
                ImageUtils.updateExifAndScan(File(path))
                return insertImageToGallery(path, context, displayName)
            }
        } catch (e: Exception) {
            // Any exception while saving, scanning or inserting is logged and turned into a null
            // result.
            DocScannerLog.error(TAG, "saveBitmapToGallery error=$e")
        }
        return null
    }

    @JvmStatic
    fun insertImageToGallery(path: String?, context: Context, displayName: String?): Uri? {
        // insert ContentValues
        return if (TextUtils.isEmpty(path)) {
            null
        } else {
            val cv = ContentValues()
            val dateTaken = System.currentTimeMillis()
            // The MIME type is set only together with a display name; without displayName neither
            // column is written.
            displayName?.let {
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, it)
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            }
            cv.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken)
            cv.put(MediaStore.Images.Media.DESCRIPTION, "OcrScanner")
            cv.put(MediaStore.Images.Media.IS_PRIVATE, false)
            // IS_PENDING 1 keeps the row hidden until the bytes are copied.
            cv.put(MediaStore.Images.Media.IS_PENDING, 1)
            // Places the image under Pictures/OcrScanner in shared storage.
            cv.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/OcrScanner")
            // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds,
            // e.g. 1,234,567 ms becomes 1,234.
            val seconds = dateTaken / 1000
            cv.put(MediaStore.Images.Media.DATE_ADDED, seconds)
            cv.put(MediaStore.Images.Media.DATE_MODIFIED, seconds)
            // If insert returns null, copyImageToUri also returns null and the branch below
            // returns null with no row to delete.
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cv
            )
            //Copy existing pictures to the gallery directory
            val insertUri = copyImageToUri(context, uri, path)
            // If the copy fails, the inserted row is deleted and null is returned.
            if (insertUri == null) {
                if (uri != null) {
                    context.contentResolver.delete(uri, null, null)
                }
                null
            } else {
                // Clearing first makes the update change only IS_PENDING, which makes the row
                // visible to other apps.
                cv.clear()
                cv.put(MediaStore.Images.Media.IS_PENDING, 0)
                context.contentResolver.update(insertUri, cv, null, null)
                // On this branch uri and insertUri are the same value.
                uri
            }
        }
    }
}
