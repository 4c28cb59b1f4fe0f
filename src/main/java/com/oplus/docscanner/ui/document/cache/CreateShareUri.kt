package com.oplus.docscanner.ui.document.cache

import android.content.Context
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.ui.document.DocumentConstants
import java.io.File
import java.io.IOException

/**
 * Creates a shareable content URI for the given [task].
 *
 * When [compress] is true, the source bitmap is down-scaled and re-encoded
 * to JPEG to reduce file size. The processed file is stored in the share
 * directory and exposed via FileProvider.
 *
 * @param task The [DocumentInfo] to share.
 * @param compress Whether to compress the image before sharing.
 * @param context [Context] required to obtain the Uri and grant access to it.
 * @param callPackageName Package name of the caller to grant URI permission.
 * @return A shareable [Uri], or `null` if file operations failed.
 */
internal suspend inline fun DocumentFileCacheManager.createShareUri(
    task: DocumentInfo,
    compress: Boolean,
    context: Context,
    callPackageName: String
): Uri? {
    TaskTimeLogger.logStart("convert shareFile", "start shareFile")
    // The share file keeps the edit file's name, so sharing the same task again overwrites the
    // earlier share file.
    val shareFile = File(getShareDir(), "/" + task.editFile.name)
    try {
        var sourceBitmap = ImageUtils.decodeFileSafely(task.editFile, true)
        DocScannerLog.debug(
            "DocumentFileCacheManager",
            "getDocumentFileUris scr bitmap ${sourceBitmap?.width} ${sourceBitmap?.height}"
        )
        // When compressing, the bitmap is first scaled with a size limit of 2000, then
        // JPEG-compressed toward 1048576 bytes (1 MiB).
        if (compress) {
            sourceBitmap?.let { bitmap ->
                sourceBitmap = BitmapUtils2.scaleToLimit(
                    bitmap = bitmap, maxSize = 2000,
                    srcWidth = bitmap.width, srcHeight = bitmap.height
                )
            }
            // Compression works on the scaled result, and only runs when decoding or scaling
            // produced a bitmap.
            sourceBitmap?.let { bitmap ->
                sourceBitmap =
                    BitmapUtils2.compressBitmapToSize(
                        bitmap,
                        Bitmap.CompressFormat.JPEG, 1048576L, 2
                    )
            }
        }
        ImageUtils.saveBitmap(sourceBitmap, shareFile)
        TaskTimeLogger.logEnd("convert shareFile", "end saveBitmap shareFile")
    } catch (ignore: IOException) {
        TaskTimeLogger.logEnd("convert shareFile", "end saveBitmap shareFile null")
        DocScannerLog.error(
            "DocumentFileCacheManager", "copy file error!"
        )

        // Only IOException is caught here. On that path no URI is created and no permission is
        // granted.
        return null
    }
    TaskTimeLogger.logStart(
        "convert uri", "start uri"
    )
    // The URI is only requested after the file has been written, so the file it points to already
    // exists.
    val uri = FileProvider.getUriForFile(
        context,
        DocumentConstants.documentScanAuthorities,
        shareFile
    )
    // Read and write access go only to callPackageName.
    context.grantUriPermission(
        callPackageName,
        uri, FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION
    )
    TaskTimeLogger.logEnd(
        "convert uri", "end uri"
    )
    DocScannerLog.debug(
        "DocumentFileCacheManager", "getDocumentFileUris: $uri, callPackageName: $callPackageName"
    )
    return uri
}
