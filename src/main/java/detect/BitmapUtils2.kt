package detect

import android.graphics.Bitmap

/**
 * The document camera's pictures as the document screens reach them: the detection picture (the
 * latest frame kept for detection), the confirmed photo and the listeners of a new photo. Until
 * the document module application sets the registry there are no pictures.
 */
object BitmapUtils2 {
    @Volatile
    private var registry: DetectTempRegistry? = null

    @JvmStatic
    fun setDetectTempRegistry(detectTempRegistry: DetectTempRegistry?) {
        registry = detectTempRegistry
    }

    /** The photo that the camera took and the confirm screen shows. */
    @JvmStatic
    fun getBitmap(): Bitmap? = registry?.loadConfirmBitmap()

    /** The picture kept for document detection. */
    @JvmStatic
    fun getDetectBitmap(): Bitmap? = registry?.loadTempBitmap()

    /** Keeps the picture for document detection. */
    @JvmStatic
    fun cacheBitmap(bitmap: Bitmap?) {
        registry?.saveTempBitmap(bitmap)
    }

    @JvmStatic
    fun addListener(listener: DetectTempCallback) {
        registry?.addListener(listener)
    }

    @JvmStatic
    fun removeListener(listener: DetectTempCallback) {
        registry?.removeListener(listener)
    }
}
