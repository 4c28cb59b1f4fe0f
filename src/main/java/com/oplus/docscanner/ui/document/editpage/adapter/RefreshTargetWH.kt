package com.oplus.docscanner.ui.document.editpage.adapter

import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.BitmapUtils2
import java.io.File
import kotlin.math.sqrt

internal fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.refreshTargetWHOf(
    file: File
) {
    val bitmapSize = BitmapUtils2.getBitmapSize(file)
    // An unknown size leaves the previous targets unchanged.
    if (bitmapSize == null) {
        return
    }
    val (first, second) = bitmapSize
    // Scale down so the target keeps at most 4,000,000 pixels
    if (first * second > 4_000_000) {
        // Each side is multiplied by the same factor. For example, 4000x3000 (12,000,000) gives
        // about 0.577, so the target is 2309x1732.
        val scale = sqrt(4_000_000f / (first * second))
        targetWidth = (first * scale).toInt()
        targetHeight = (second * scale).toInt()
    } else {
        targetWidth = first
        targetHeight = second
    }
    DocScannerLog.debug(
        "DocumentEditPicturePreviewAdapter",
        "loadBitmap targetW= $targetWidth " +
            "targetH=$targetHeight first=$first seond=$second"
    )
}
