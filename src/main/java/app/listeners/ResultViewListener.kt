package app.listeners

import android.graphics.Bitmap

/**
 * Receives the steps of one photo translation render for debugging (source picture, borders,
 * render data, rendered picture, result), by request id, while [isEnabled] says so.
 */
interface ResultViewListener {
    fun isEnabled(): Boolean

    fun dumpSource(id: String?, bitmap: Bitmap)

    fun dumpDisplayData(id: String?, any: Any)

    fun dumpBorder(id: String?, bitmap: Bitmap)

    fun dumpRender(id: String?, bitmap: Bitmap)

    fun dumpRenderDataList(id: String?, renderDataList: Any)

    fun dumpRenderBorder(id: String?, tagBitmap: Bitmap)
}
