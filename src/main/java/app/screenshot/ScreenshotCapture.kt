package app.screenshot

import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanner.common.utils.LogUtils2

/**
 * The screen capture of systems before the vendor capture service: the framework's hidden
 * SurfaceControl.screenshot, reached by reflection. Without the system's capture permission, or
 * where the method is absent, it gives null.
 */
object ScreenshotCapture {
    private const val TAG = "ScreenshotCapture"

    @JvmStatic
    fun captureScreen(rect: Rect, width: Int, height: Int, colorSpaceNamed: Int, pixelFormat: Int): Bitmap? {
        return runCatching {
            Class.forName("android.view.SurfaceControl")
                .getDeclaredMethod("screenshot", Rect::class.java, Int::class.java, Int::class.java, Int::class.java)
                .invoke(null, rect, width, height, pixelFormat) as? Bitmap
        }.onFailure {
            LogUtils2.logError(TAG, "captureScreen error ${it.message}")
        }.getOrNull()
    }
}
