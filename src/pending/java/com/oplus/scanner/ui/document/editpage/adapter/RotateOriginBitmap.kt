/*
 * Rotates the document's source image by -90 and remaps sourceArray by the same angle so the
 * points follow the image, then logs the elapsed time.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo
import pointutils.PointUtils

suspend fun rotateOriginBitmap(documentInfo: DocumentInfo) {
    val startTime = System.currentTimeMillis()
    // The size is read before the rotation, so the points are mapped against the pre-rotation
    // width and height.
    val originSrcBitmapWidthAndHeight =
        BitmapUtils.getBitmapWidthAndHeight(documentInfo.srcFile)
    ImageUtils.rotateImage(documentInfo.srcFile, -90)
    // If the size could not be read, a width and height of 0 are passed instead.
    documentInfo.sourceArray = PointUtils.rotatePoints(
        documentInfo.sourceArray,
        -90,
        originSrcBitmapWidthAndHeight?.first ?: 0,
        originSrcBitmapWidthAndHeight?.second ?: 0
    )
    LogUtils2.logDebug(
        "DocumentEditPicturePreviewAdapter",
        "rotateDocument rotate origin bitmap " + (System.currentTimeMillis() - startTime) + "ms"
    )
}
