/*
 * Pairs a shot bitmap with an optional quad array, with hand-written equals, hashCode and toString
 * so the array compares, hashes and prints by content rather than identity.
 */
package com.oplus.scanner.ui.translate.common

import android.graphics.Bitmap

class ShutDocumentRectData(
    val sourceBitmap: Bitmap,
    val sourceArray: IntArray?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShutDocumentRectData

        if (sourceBitmap != other.sourceBitmap) return false
        if (!sourceArray.contentEquals(other.sourceArray)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sourceBitmap.hashCode()
        result = 31 * result + (sourceArray?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShutDocumentRectData(sourceBitmap=$sourceBitmap, sourceArray=${sourceArray?.contentToString()})"
    }


}
