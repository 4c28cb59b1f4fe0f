/*
 * Writes a detected document's source bitmap to the given file, then counts down the shared latch
 * so a waiter on all cache writes can continue.
 */
package com.oplus.docscanner.ui.document.cache

import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Saves [detectDocumentData.sourceBitmap] to [srcFile], then counts down [cacheLatch].
 */
internal suspend inline fun saveSourceBitmapTask(
    detectDocumentData: DetectDocumentData,
    srcFile: File,
    cacheLatch: CountDownLatch
) {
    ImageUtils.saveBitmap(detectDocumentData.sourceBitmap, srcFile)
    cacheLatch.countDown()
}
