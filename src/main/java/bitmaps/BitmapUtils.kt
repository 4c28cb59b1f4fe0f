package bitmaps

import android.graphics.Bitmap

object BitmapUtils {
    /** Frees a bitmap's pixels; null or already recycled bitmaps are left alone. */
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
