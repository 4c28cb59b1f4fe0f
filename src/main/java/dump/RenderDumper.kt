package dump

import android.graphics.Bitmap

/**
 * Writes the pictures of one screen translation for debugging: the screenshot, the rendered
 * result and the result boxes. Found through the injector when the render dump is switched on.
 */
interface RenderDumper {
    fun dumpSource(prefix: String, bitmap: Bitmap)

    fun dumpRender(prefix: String, bitmap: Bitmap)

    fun dumpResult(prefix: String, bitmap: Bitmap)
}
