/*
 * Captures the whole default display as a bitmap, or returns null if the capture throws.
 */
package com.oplus.scanner.other.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.WindowManager
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ScreenUtils

object ScreenshotHelper {
    private const val TAG = "ScreenshotHelper"

    @JvmStatic
    fun captureScreenshot(context: Context): Bitmap? {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getRealMetrics(displayMetrics)
            val realDisplayHeight = displayMetrics.heightPixels
            val realDisplayWidth = displayMetrics.widthPixels
            val displayRotation = display.rotation
            val screenshotRect = Rect()
            screenshotRect.set(0, 0, realDisplayWidth, realDisplayHeight)
            return ScreenUtils.takeScreenshot(
                screenshotRect,
                realDisplayWidth,
                realDisplayHeight, -1, displayRotation
            )
        } catch (e: Exception) {
            AppLog.logDebug(TAG, "getScreenshot error,e=$e")
            return null
        }
    }
}
