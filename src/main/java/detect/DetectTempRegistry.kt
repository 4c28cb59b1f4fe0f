package detect

import android.graphics.Bitmap

/** Where the document camera keeps its pictures; the document module application sets it. */
interface DetectTempRegistry {
    fun saveTempBitmap(bitmap: Bitmap?)

    fun loadConfirmBitmap(): Bitmap?

    fun loadTempBitmap(): Bitmap?

    fun addListener(listener: DetectTempCallback)

    fun removeListener(listener: DetectTempCallback)
}
