/*
 * Rotates the document's edit file by -90 through ImageUtils.rotateImage, logs the elapsed time
 * and returns the bitmap from that call.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo

suspend fun rotateEditBitmap(documentInfo: DocumentInfo): Bitmap? {
    val startTime = System.currentTimeMillis()
    val bitmap = ImageUtils.rotateImage(documentInfo.editFile, -90)
    LogUtils2.logDebug(
        "DocumentEditPicturePreviewAdapter",
        "rotateDocument rotate edit bitmap " + (System.currentTimeMillis() - startTime) + "ms"
    )
    // This value may be null, and rotateDocument hands it straight back to its own caller.
    return bitmap
}
