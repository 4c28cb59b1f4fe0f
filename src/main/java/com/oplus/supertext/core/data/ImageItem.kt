/*
 * Mutable record of one image: its page and screen rectangles, bitmap, url, tag, type and state.
 */
package com.oplus.supertext.core.data

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class ImageItem {
    var imageRect: Rect = Rect()//重新校正偏移在网页中的rect
    var imageRealRect: Rect? = null
    var imageBitmap: Bitmap? = null
    var imageUrl: String? = null
    var imageBounds: Rect? = null//重新校正偏移在屏幕中的rect
    var imageRectF: RectF? = null//原始bound
    var imageTag: String? = null
    var imageType: Int = 0
    var imageState: Int = 0

    /**
     * Equality uses only imageRect, imageRealRect, imageBitmap and imageUrl, so items that differ
     * only in bounds, rectF, tag, type or state count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageItem) return false

        if (imageRect != other.imageRect) return false
        if (imageRealRect != other.imageRealRect) return false
        if (imageBitmap != other.imageBitmap) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = imageRect?.hashCode() ?: 0
        result = 31 * result + (imageRealRect?.hashCode() ?: 0)
        result = 31 * result + (imageBitmap?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ImageItem(imageRect=$imageRect, imageRealRect=$imageRealRect, imageBitmap=$imageBitmap, imageUrl=$imageUrl)"
    }
}
