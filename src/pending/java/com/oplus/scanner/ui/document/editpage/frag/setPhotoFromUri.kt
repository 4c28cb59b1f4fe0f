/*
 * Decodes the image at the Uri, passing 4096 for both dimension arguments, and hands it to the
 * pager's current item before re-enabling the preview items.
 */
package com.oplus.scanner.ui.document.editpage.frag

import android.content.Context
import android.net.Uri
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.LogUtils2

private suspend fun DocumentEditPictureFragment.setPhotoFromUri(
    ctx: Context,
    photoUri: Uri
) {
    val bitmap = BitmapUtils.decodeBitmap(
        ctx, photoUri, 4096, 4096
    )
    LogUtils2.logDebug("DocumentEditPictureFragment", "currentItem: ${getViewPager()?.currentItem}")
    // If there is no pager, the position passed is null.
    setPhotoBitmap(bitmap = bitmap, getViewPager()?.currentItem)
    getPreviewAdapter()?.setItemEnabled(true)
}
