/*
 * Bundles one detection run's source bitmap, optional icon and rectified bitmaps and an optional
 * int array, and displayBitmap prefers the rectified image. equals and hashCode are written by
 * hand so the IntArray is compared by its content, not by reference.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.graphics.Bitmap

/**
 * 单次文档检测/处理产物。
 */
data class DetectDocumentData(
    val sourceBitmap: Bitmap,
    val renderIconBitmap: Bitmap?,
    val rectifyBitmap: Bitmap?,
    val sourceArray: IntArray?
) {
    /**
     * 主显示 bitmap：优先 rectifyBitmap，
     * 为 null 时使用原始 sourceBitmap。
     */
    val displayBitmap: Bitmap
        get() = rectifyBitmap ?: sourceBitmap

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DetectDocumentData

        if (sourceBitmap != other.sourceBitmap) return false
        if (renderIconBitmap != other.renderIconBitmap) return false
        if (rectifyBitmap != other.rectifyBitmap) return false
        // Two null arrays count as equal, but one null and one non-null do not. Two arrays match
        // only with the same elements in the same order, and contentHashCode below keeps hashCode
        // consistent with that rule.
        if (sourceArray != null) {
            if (other.sourceArray == null) return false
            if (!sourceArray.contentEquals(other.sourceArray)) return false
        } else if (other.sourceArray != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sourceBitmap.hashCode()
        result = 31 * result + (renderIconBitmap?.hashCode() ?: 0)
        result = 31 * result + (rectifyBitmap?.hashCode() ?: 0)
        result = 31 * result + (sourceArray?.contentHashCode() ?: 0)
        return result
    }
}
