/*
 * Returns the processed image for a page, preferring a previously saved result. It first decodes
 * the cached file for fileName, and only when that fails runs the manager's algorithm on the
 * original bitmap. It then saves that output under the same name and returns it. Both successful
 * paths pair the bitmap with fileName, while a failed algorithm run yields a pair of nulls.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.graphics.Bitmap
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger

/**
 * 获取算法图
 *
 * @param suffixUri 后缀
 * @param fileName 文件名称
 * @param originBitmap 原始图
 * @param intArray 点
 * @param flag 标志
 * @param isBlackWhiteWithOneOpt 是否一键增强
 * @param oneOptFileName 一键增强后的文件名称
 * @return [Bitmap?, String?]，图、文件名称
 */
internal suspend fun getAlgorithmBitmap(
    receiver: DocumentEditAlgorithmManager,
    suffixUri: String,
    fileName: String,
    originBitmap: Bitmap,
    intArray: IntArray,
    flag: Int,
    isBlackWhiteWithOneOpt: Boolean,
    oneOptFileName: String,
    algorithmBatchId: String
): Pair<Bitmap?, String?> {
    TaskTimeLogger.logStart("doc algorithm", "start $suffixUri")
    val cacheBitmap =
        ImageUtils.decodeFileToBitmap(receiver.getEditAlgorithmDocumentImage(fileName = fileName), false)
    // A cache hit skips the algorithm entirely, so whatever file is already stored under this name
    // is returned unchanged.
    if (cacheBitmap != null) {
        TaskTimeLogger.logEnd("doc algorithm", "from cache")
        return Pair(cacheBitmap, fileName)
    }

    val algorithmBitmap =
        receiver.applyAlgorithm(
            originBitmap = originBitmap,
            suffixUri = suffixUri,
            quad = intArray,
            direction = flag,
            isBlackWhiteWithOneOpt = isBlackWhiteWithOneOpt,
            oneOptFileName = oneOptFileName,
            algorithmBatchId = algorithmBatchId
        )

    // Saving happens before returning, so the next call with the same fileName is served from the
    // cache.
    algorithmBitmap?.let { bitmap ->
        receiver.saveEditAlgorithmDocumentImage(bitmap = algorithmBitmap, fileName = fileName)
        TaskTimeLogger.logEnd("doc algorithm", "return and save to cache")
        return Pair(bitmap, fileName)
    }

    return Pair(null, null)
}
