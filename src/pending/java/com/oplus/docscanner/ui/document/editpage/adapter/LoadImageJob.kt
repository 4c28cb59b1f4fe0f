/*
 * Decodes a document's edit file into the holder's preview image, records which file the holder is
 * bound to, and then refreshes the loading state. Decoding runs in the caller's context, and only
 * the step that sets the bitmap switches to Dispatchers.Main.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.loadImageJob(
    fileData: DocumentEditFileData,
    item: Pair<String, DocumentEditFileData?>,
    position: Int?,
) {
    val editFile = fileData.documentInfo.editFile
    refreshTargetWHOf(editFile)
    // refreshTargetWHOf leaves the target fields unchanged when the file size can't be read. This
    // check chooses between a sampled decode and a full decode followed by resizeBitmap.
    val bitmap: Bitmap? = if (targetWidth > 0 && targetHeight > 0) {
        ImageUtils.decodeSampledBitmap(editFile, targetWidth, targetHeight, false)
    } else {
        BitmapUtils2.resizeBitmap(
            ImageUtils.decodeFile(editFile, false),
            targetWidth, targetHeight
        )
    }
    val width = bitmap?.width
    val height = bitmap?.height
    DocScannerLog.debug(
        "DocumentEditPicturePreviewAdapter",
        "refreshImage setImageBitmap " +
            "width=$width height=$height "
    )
    if (bitmap != null) {
        // A bitmap with either side of 1 pixel or less is logged and not shown, but the bound id
        // and loading state below still update.
        if (bitmap.width <= 1 || bitmap.height <= 1) {
            DocScannerLog.warn(
                "DocumentEditPicturePreviewAdapter",
                "refreshImage setImageBitmap bitmap invalid",
            )
        } else {
            withContext(Dispatchers.Main) {
                scaleImageView.setImageBitmap(bitmap)
                // Posting runs the scale check on a later main-thread pass, after setImageBitmap
                // has returned.
                scaleImageView.post {
                    refreshScaleFlag()
                }
            }
        }
    }
    val documentItemInfo = item.second
    boundFileId = documentItemInfo?.documentInfo?.fileId.toString()
    if (position != null) {
        refreshLoading(item, position)
    }
}

private fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.refreshScaleFlag() {
    // updateDeleteVisibility is passed true only while the image sits at scale exactly 1.
    val minScale = scaleImageView.currentScale == 1f
    updateDeleteVisibility(isExpended = minScale)
}
