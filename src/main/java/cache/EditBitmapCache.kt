package cache

import android.graphics.Bitmap

/** The editor's current page, decoded, kept between its save steps. */
object EditBitmapCache {
    @Volatile
    private var editBitmap: Bitmap? = null

    fun setEditBitmap(bitmap: Bitmap?) {
        editBitmap = bitmap
    }
}
