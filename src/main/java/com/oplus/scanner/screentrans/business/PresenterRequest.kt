package com.oplus.scanner.screentrans.business

import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanner.screentrans.util.Utils

/**
 * One translation of a screen region: the screenshot, the copy scaled by [scalingRatio] that is
 * recognised or uploaded, and the options it was asked with.
 */
class PresenterRequest(
    private val bitmap: Bitmap,
    private val scaledBitmap: Bitmap,
    private val scalingRatio: Float,
    private val translateOptions: TranslateOptions,
) {
    fun bitmap(): Bitmap = bitmap

    fun scaledBitmap(): Bitmap = scaledBitmap

    fun scalingRatio(): Float = scalingRatio

    fun translateOptions(): TranslateOptions = translateOptions

    /** The scaled image as JPEG, the form the image translation server takes. */
    fun uploadImage(): ByteArray = Utils.compressToJpeg(scaledBitmap, UPLOAD_QUALITY)

    /** [displayRegion] is the screen region translated; [renderImage] false asks for text only. */
    class TranslateOptions(
        private val displayRegion: Rect,
        private val requestIndex: Int,
        private val renderImage: Boolean,
    ) {
        fun displayRegion(): Rect = displayRegion

        fun requestIndex(): Int = requestIndex

        fun isRenderImage(): Boolean = renderImage
    }

    companion object {
        private const val UPLOAD_QUALITY = 90
    }
}
