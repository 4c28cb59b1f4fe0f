/*
 * Converts between Base64 text and Bitmaps. getValueFromBitmap checks the bitmap and the rect,
 * widens the rect with reRect, crops that region, compresses it as JPEG at quality 100 and
 * Base64-encodes the bytes.
 */
package com.oplus.scanengine.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

object ReportUtils {

    const val TAG = "ReportUtils"

    private val encodeRules = "ENCODE_KEY_PLACEHOLDER"

    fun base64ToBitmap(base64: String?): Bitmap {
        // Base64.DEFAULT matches the encoder below, so the line breaks it inserts are accepted
        // when decoding.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    @Throws(IOException::class)
    fun getBase64FromBitmap(bitmap: Bitmap, rect: Rect): String {
        LogUtils.d(TAG, "getBase64FromBitmap")
        // createBitmap throws if the rect falls outside the source bitmap, so the rect must lie
        // within its bounds. The cropped copy is recycled in finally.
        val newBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
        var bos: ByteArrayOutputStream? = null
        var base64Str = ""
        try {
            bos = ByteArrayOutputStream()
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bytes = bos.toByteArray()
            base64Str = Base64.encodeToString(bytes, Base64.DEFAULT)
            bos.flush()
            bos.close()
        } catch (e: IOException) {
            LogUtils.e(TAG, "bitmap to Base64 error: ${e.message}")
        } finally {
            bos?.flush()
            bos?.close()
            newBitmap.recycle()
        }
        return base64Str
    }

    @Throws(IOException::class)
    fun getValueFromBitmap(bitmap: Bitmap?, rect: Rect): String {
        LogUtils.d(TAG, "getValueFromBitmap")
        // Returns an empty string for a null or recycled bitmap, or a rect wider or taller than
        // the bitmap. The rect's position is not checked here.
        if (bitmap == null || bitmap.isRecycled) {
            LogUtils.d(TAG, "error bitmap!!!")
            return ""
        }
        if (rect.width() > bitmap.width || rect.height() > bitmap.height) {
            return ""
        }
        return getBase64FromBitmap(bitmap, reRect(bitmap, rect))
    }

    /**
     * When the rect is narrower or shorter than the bitmap's shorter side, it is grown in place on
     * all four sides by delta. delta is the smallest gap from the rect to a bitmap edge, so the
     * rect stays inside the bitmap. For example, a 1000x800 bitmap with rect (100,200,300,400) has
     * gaps 100, 200, 700 and 400, so delta is 100 and the rect becomes (0,100,400,500). The
     * caller's Rect is changed.
     */
    fun reRect(bitmap: Bitmap, rect: Rect): Rect {
        val mBorderLimitVal = if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
        if (rect.width() < mBorderLimitVal || rect.height() < mBorderLimitVal) {
            val delLeftVar = bitmap.width - rect.right
            val delRightVar = bitmap.height - rect.bottom
            val deltaTemp = if (rect.left < rect.top) rect.left else rect.top
            val delVar = if (delLeftVar < deltaTemp) delLeftVar else deltaTemp
            val delta = if (delRightVar < delVar) delRightVar else delVar
            rect.left -= delta
            rect.top -= delta
            rect.right += delta
            rect.bottom += delta
        }
        return rect
    }
}
