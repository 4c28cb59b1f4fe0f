/*
 * Sets the holder's target width and height on the IO dispatcher from the pair BitmapUtils.l
 * returns for the file, scaling both by one factor when their product passes the pixel cap.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.sqrt

internal suspend fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.refreshTargetWH(
    file: File
): Unit? = withContext(Dispatchers.IO) {
    // A null result leaves both targets unchanged and returns null.
    BitmapUtils.l(file)?.let { p ->
        // 像素总数超过上限时按比例缩小目标宽高
        if (p.first * p.second > 4000000) {
            // The square root keeps the aspect ratio: 4000x2000 gives sqrt(0.5)≈0.7071, so the
            // targets become 2828x1414.
            val scale = sqrt(4000000f / (p.first * p.second))
            targetWidth = (p.first * scale).toInt()
            targetHeight = (p.second * scale).toInt()
        } else {
            // At or under the cap, both values are used unchanged.
            targetWidth = p.first
            targetHeight = p.second
        }
        LogUtils2.logDebug(
            "DocumentEditPicturePreviewAdapter",
            "loadBitmap targetW= $targetWidth" + " targetH=$targetHeight" + " first=${p.first} seond=${p.second}"
        )
    }
}
