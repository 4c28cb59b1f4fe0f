package app.bitmap.cache

import android.graphics.Bitmap

/**
 * The store behind BitmapDecoder: putBitmap keeps a bitmap and returns its key, getBitmap gives
 * the bitmap back for that key. The document module installs one (DocumentApplication).
 */
interface ImageCache {
    fun putBitmap(bitmap: Bitmap?): String

    fun getBitmap(key: String): Bitmap?
}
