/*
 * Bundles a source bitmap, optional render-icon and rectified bitmaps and an optional int array
 * with hand-written value methods: the bitmaps compare through their own equals, while the array
 * compares, hashes and prints by content, so equal-content arrays in different objects still make
 * instances equal.
 */
package com.oplus.scanner.ui.translate.common

import android.graphics.Bitmap

class DetectDocumentData(
    val sourceBitmap: Bitmap,
    private val renderIconBitmap: Bitmap?,
    val rectifyBitmap: Bitmap?,
    val sourceArray: IntArray?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DetectDocumentData

        if (sourceBitmap != other.sourceBitmap) return false
        if (renderIconBitmap != other.renderIconBitmap) return false
        if (rectifyBitmap != other.rectifyBitmap) return false
        // contentEquals on nullable arrays treats two nulls as equal and null against non-null as
        // unequal.
        if (!sourceArray.contentEquals(other.sourceArray)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sourceBitmap.hashCode()
        result = 31 * result + (renderIconBitmap?.hashCode() ?: 0)
        result = 31 * result + (rectifyBitmap?.hashCode() ?: 0)
        result = 31 * result + (sourceArray?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DetectDocumentData(sourceBitmap=$sourceBitmap, renderIconBitmap=$renderIconBitmap, rectifyBitmap=$rectifyBitmap, sourceArray=${sourceArray?.contentToString()})"
    }


}
