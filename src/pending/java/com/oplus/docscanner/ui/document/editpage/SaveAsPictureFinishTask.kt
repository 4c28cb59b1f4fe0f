/*
 * Finishes a picture export. It prepares the saved images, makes pictures clickable again, opens
 * the URIs in the gallery only while the app is in the foreground, reports the transfer and then
 * dismisses dialogs.
 */
package com.oplus.docscanner.ui.document.editpage

import android.net.Uri
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.ThreadUtils
import valvono.bridge.ValvoNoBridge

/**
 * 完成导出后的跳转相册、统计等操作
 */
internal suspend fun finishSaveAsPictures(
    activity: DocumentEditActivity,
    uris: List<Uri>
) {
    activity.prepareSaveImages(
        scannerUris = uris
    )
    activity.picClickable = true
    if (ThreadUtils.isAppForeground(activity)) {
        ImageUtils.openUrisInGallery(activity, uris)
    }
    // The doc type is 2 when the page is edited and 1 otherwise. It is sent along with the URI
    // count.
    val docType = if (activity.isEditedBridge) 2 else 1
    val isDocDefault = activity.isEditFlagSet()
    ValvoNoBridge.clickDocTransfer(
        docType, "picture", "OP", isDocDefault.toString(), uris.size, 0
    )
    activity.dismissDialogsBridge()
}
