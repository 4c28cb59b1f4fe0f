/*
 * Sends the original bitmap with the given URI suffix to the manager's cloud client and returns
 * the bitmap carried by the response, logging timing around the call. Any exception is logged and
 * turned into null.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.TaskTimeLogger

/**
 * 通过算法请求，获取图片
 *
 * @param suffixUri 后缀
 * @param originBitmap 原始图
 * @return [Bitmap?]
 */
internal suspend fun requestAlgorithm(
    receiver: DocumentEditAlgorithmManager,
    suffixUri: String,
    originBitmap: Bitmap
): Bitmap? {
    return kotlin.runCatching {
        TaskTimeLogger.logStart(tag = "cloud algorithm", message = suffixUri)
        val bitmap = receiver.imageCloudClientOf.processImageWithUri(
            bitmap = originBitmap,
            uri = suffixUri
        )
        TaskTimeLogger.logEnd(tag = "cloud algorithm", message = suffixUri)
        // A null response also yields null, through the safe call.
        bitmap?.bitmap
    }.onFailure { e ->
        DocScannerLog.error(
            tag = "DocumentEditAlgorithmManager",
            message = "requestAlgorithm, e:${e.message}"
        )
    }.getOrNull()
}
