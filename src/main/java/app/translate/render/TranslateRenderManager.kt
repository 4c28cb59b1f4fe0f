/*
 * Draws translated text onto a bitmap through TextRenderer, using an application context read once
 * from CarApplication when the single shared instance is built. Any rendering exception is logged
 * and turned into a null result.
 */
package app.translate.render

import android.app.Application
import android.graphics.Bitmap
import app.scan.quad.DetectedBox
import app.scan.quad.TextRenderer
import app.scan.quad.TextRenderer.RenderOptions
import app.main.CarApplication
import ocr.Logger

class TranslateRenderManager {

    private val application: Application

    companion object {
        /**
         * Built when the companion initializes, which runs the init block that reads
         * CarApplication.instance.
         */
        private val instance = TranslateRenderManager()

        fun getInstance(): TranslateRenderManager {
            return instance
        }
    }

    init {
        application = CarApplication.instance.application
    }

    fun renderTranslation(
        bitmap: Bitmap,
        renderDataList: List<DetectedBox?>,
        antiAlias: Boolean,
        joinWithoutSpace: Boolean = false,
    ): Bitmap? {
        return try {
            TextRenderer.render(
                bitmap, renderDataList, application, RenderOptions().apply {
                    this.antiAlias = antiAlias
                    this.joinWithoutSpace = joinWithoutSpace
                })
        } catch (e: Exception) {
            Logger.i("TranslateEngine.RenderManager", "render translate result error = $e")
            null
        }
    }
}
