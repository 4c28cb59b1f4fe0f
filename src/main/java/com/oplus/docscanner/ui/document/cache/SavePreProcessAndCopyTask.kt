package com.oplus.docscanner.ui.document.cache

import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Saves [bitmap] to [preProcessFile] and then copies it to [editedFile].
 * After both operations complete, counts down [cacheLatch].
 *
 * These are pure bitmap/file operations — no database writes occur here.
 */
internal suspend inline fun savePreProcessAndCopyTask(
    bitmap: Bitmap,
    preProcessFile: File,
    editedFile: File,
    cacheLatch: CountDownLatch
) {
    runCatching {
        ImageUtils.saveBitmap(bitmap, preProcessFile)
        // The copy reads the file just written, so it must follow saveBitmap.
        FilesUtils2.copyFile(preProcessFile.absolutePath, editedFile.absolutePath)
    }.onFailure { DocScannerLog.error("DocumentFileCacheManager", "save ${preProcessFile.name} error $it") }
    // A single count-down covers both files, and it happens after both steps, even when one throws.
    cacheLatch.countDown()
}
