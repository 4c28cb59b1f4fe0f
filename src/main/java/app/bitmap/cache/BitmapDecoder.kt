/*
 * Forwards bitmap calls to an ImageCache set through setImpl; until setImpl runs, get returns null
 * and keyFor returns an empty string.
 */
package app.bitmap.cache

import android.graphics.Bitmap

object BitmapDecoder {
    private var impl: ImageCache? = null

    @JvmStatic
    fun get(key: String): Bitmap? = impl?.getBitmap(key)

    @JvmStatic
    fun setImpl(cacheInterfaceImpl: ImageCache) {
        impl = cacheInterfaceImpl
    }

    @JvmStatic
    fun keyFor(bitmap: Bitmap?): String = impl?.putBitmap(bitmap) ?: ""
}
