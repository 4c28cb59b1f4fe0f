/*
 * Shows a document's edited picture in a preview holder: the picture is loaded on the IO
 * dispatcher, then displayed, and the shown fileId is stored in documentKey.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.refreshImage(
    data: Pair<String, DocumentEditFileData?>, itemData: DocumentEditFileData
) {
    // When documentKey matches, the old picture stays up while loading; otherwise the view is
    // cleared so another document's picture does not linger.
    if (documentKey == data.second?.documentInfo?.fileId) {
        imageView.setImageDrawable(imageView.drawable)
    } else {
        imageView.setImageBitmap(null)
    }
    refreshTargetWH(itemData.documentInfo.preProcessFile)
    val bitmap = withContext(Dispatchers.IO) {
        BitmapUtils.n(
            loadBitmap(itemData.documentInfo.editFile), targetWidth, targetHeight
        )
    }
    bitmap?.let {
        imageView.setImageBitmap(it)
        imageView.post {
            // Posted so the scale is read after the new bitmap is applied; the delete control
            // shows only at scale 1f.
            setDeleteVisibleOf(imageView.currentScale == 1f)
        }
    }
    // Set even when no bitmap came back; a null fileId is stored as "null".
    documentKey = data.second?.documentInfo?.fileId.toString()
}
