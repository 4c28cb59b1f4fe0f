package imaging

import android.graphics.Bitmap

/**
 * Fails with IllegalArgumentException when the bitmap can't be written any more: recycled, or
 * without pixels. Callers verify before saving and treat the failure as a failed save.
 */
fun Bitmap.verifyBitmap() {
    require(!isRecycled) { "bitmap is recycled" }
    require(width > 0 && height > 0) { "bitmap is empty: ${width}x$height" }
}
