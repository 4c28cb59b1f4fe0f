/*
 * Returns the current window's bounds in pixels. getDisplayBounds gets a provider from
 * createProvider and reads its rect once. The only provider built is DisplayHelperSImpl, which
 * reads WindowManager.currentWindowMetrics and logs the rect at debug level.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.graphics.Rect
import android.view.WindowManager
import android.view.WindowMetrics

object DisplayHelper {

    fun interface DisplayRectProvider {
        fun getDisplayRect(): Rect
    }

    @JvmStatic
    fun getDisplayBounds(context: Context): Rect {
        return createProvider(context).getDisplayRect()
    }

    @JvmStatic
    fun createProvider(context: Context): DisplayRectProvider {
        return DisplayHelperSImpl(context)
    }

    class DisplayHelperSImpl(private val context: Context) : DisplayRectProvider {

        /**
         * Looked up once, when the provider is constructed; if getSystemService returns null, the
         * cast throws.
         */
        private val windowManager = context.getSystemService(
            Context.WINDOW_SERVICE
        ) as WindowManager

        private fun getWindowMetrics(): WindowMetrics {
            return windowManager.currentWindowMetrics
        }

        /**
         * currentWindowMetrics needs API 30 or higher, and its bounds cover the whole window,
         * including areas under system bars.
         */
        override fun getDisplayRect(): Rect {
            val windowMetrics = getWindowMetrics()
            val windowRect = windowMetrics.bounds
            SuperTextLog.debug(TAG, "getDisplayRect[S] $windowRect")

            return windowRect
        }

        private companion object {
            private const val TAG = "DisplayHelperSImpl"
        }
    }
}
