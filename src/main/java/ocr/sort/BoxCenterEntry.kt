/*
 * Pairs integer left, top, right, bottom bounds with data and caches their center, so bounds
 * (3,0,8,5) give center (5,2).
 */
package ocr.sort

import android.graphics.Point

class BoxCenterEntry<T>(
    val outRect: IntArray, // IntArray(4): left, top, right, bottom
    val data: T,
) {
    private val left = outRect[0]
    private val top = outRect[1]
    private val right = outRect[2]
    private val bottom = outRect[3]
    val center: Point = Point((left + right) / 2, (top + bottom) / 2)
}
