/*
 * Rotates a document's preprocessed file by -90 through ImageUtils.x and logs how many
 * milliseconds that took.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo

/**预处理图旋转*/
private suspend fun rotatePreProcessFile(documentInfo: DocumentInfo) {
    // Start time for the elapsed milliseconds written to the debug log after the rotation.
    val start = System.currentTimeMillis()
    ImageUtils.x(documentInfo.preProcessFile, -90)
    LogUtils2.logDebug("DocumentEditPicturePreviewAdapter", "rotateDocument rotate preProcessFile ${System.currentTimeMillis() - start}ms")
}
