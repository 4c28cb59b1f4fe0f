/*
 * Decodes a page's image file into a bitmap for a preview holder. When the holder's target width
 * and height are both positive, it asks ImageUtils for a sampled decode at that size.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter.PicturePreViewHolder
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

internal suspend fun coeViewBitmapOf(holder: PicturePreViewHolder, fileData: DocumentEditFileData): Bitmap? {
    val width = holder.targetWidth
    val height = holder.targetHeight
    return if (width > 0 && height > 0) {
        ImageUtils.decodeSampledBitmap(
            fileData.documentInfo.file,
            width,
            height,
            false
        )
    } else {
        // This branch runs when either target dimension is zero or negative, such as 0 by 800. The
        // whole file is decoded, then passed to resizeBitmap with those same values.
        var bitmap = ImageUtils.decodeFile(fileData.documentInfo.file, false)
        bitmap = BitmapUtils2.resizeBitmap(bitmap, width, height)
        bitmap
    }
}
