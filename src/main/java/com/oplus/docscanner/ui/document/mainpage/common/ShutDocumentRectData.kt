/*
 * Holds a source bitmap with an optional int array, and replaces the generated equality so that
 * arrays with the same elements compare and hash alike.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.graphics.Bitmap

data class ShutDocumentRectData(
    val sourceBitmap: Bitmap,
    val sourceArray: IntArray?,
) {
    // Arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShutDocumentRectData

        if (sourceBitmap != other.sourceBitmap) return false
        // Two null arrays count as equal, while a null on only one side does not.
        if (sourceArray != null) {
            if (other.sourceArray == null) return false
            if (!sourceArray.contentEquals(other.sourceArray)) return false
        } else if (other.sourceArray != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sourceBitmap.hashCode()
        // A null array adds 0 to the hash, which matches equals treating two nulls as equal.
        result = 31 * result + (sourceArray?.contentHashCode() ?: 0)
        return result
    }
}
