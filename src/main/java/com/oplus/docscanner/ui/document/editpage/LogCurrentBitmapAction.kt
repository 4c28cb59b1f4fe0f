/*
 * Debug helper that decodes the selected page's edit file as RGB565, logs the bitmap with its path
 * and config, then recycles it.
 */
package com.oplus.docscanner.ui.document.editpage

import bitmaps.BitmapUtils
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import app.log.DocScannerLog

private suspend fun logCurrentBitmapAction() {
    val holderItem = DocumentEditDataManager.getInstanceHolder().getSelectedItem()
    val item = holderItem?.second
    val filePath = item?.documentInfo?.editFile
    // A missing link anywhere in the selected item chain reaches this call as a null path.
    val decodeBitmap = ImageUtils.decodeRgb565(filePath)
    val path = filePath?.path
    val config = decodeBitmap?.config
    DocScannerLog.debug("DocumentEditActivity", "current bitmap $decodeBitmap $path, config = $config")
    // The bitmap exists only for the log line, so it is recycled at once.
    BitmapUtils.recycle(decodeBitmap)
}
