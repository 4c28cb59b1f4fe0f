package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.screentrans.business.TranslateType

/**
 * The screen translation overlay that ScreenTranslationService puts over the screen: a window
 * holding the scan sweep while a region is translated and, once done, the translated picture of
 * that region laid over it.
 */
class ScreenTranslationRootView(val context: Context) {

    /** One translation of [region]; [onDone] runs on the main thread once [result] is drawn. */
    class Task(
        val type: TranslateType,
        val region: Rect,
        val params: Any?,
        val onDone: () -> Unit,
    ) {
        var result: Bitmap? = null
    }

    private val windowManager: WindowManager = WindowManagerProvider(context).invoke()
    val rootLayout = FrameLayout(context)
    private var attached = false

    var translateType: TranslateType = TranslateType.NONE
    var scanHolder: ScreenTranslationScanHolder? = null
    var fullPanel: ScreenTranslationFullPanel? = null
    var currentTask: Task? = null
    val translateController = ScreenTranslationController(this)

    fun onCreate() {
        LogUtils2.debug(TAG, "onCreate")
        windowManager.addView(rootLayout, createLayoutParams())
        attached = true
        scanHolder = ScreenTranslationScanHolder(context, rootLayout)
        startFullTranslation()
    }

    /** Translates the focused window as a whole and shows the result over it. */
    fun startFullTranslation() {
        fullPanel?.setVisible(false)
        val params = ScreenTranslationFullParams.create(context)
        val task = startTranslation(TranslateType.FULL, params.region, params) { showFullPanel(params) }
        currentTask = task
        translateController.startTask(task)
    }

    fun startTranslation(type: TranslateType, region: Rect, params: Any?, onDone: () -> Unit): Task {
        translateType = type
        return Task(type, Rect(region), params, onDone)
    }

    fun showFullPanel(params: ScreenTranslationFullParams) {
        val bitmap = currentTask?.result ?: return
        val panel = fullPanel ?: ScreenTranslationFullPanel(context, rootLayout).also { fullPanel = it }
        panel.show(bitmap, params.region)
    }

    fun onDestroy() {
        LogUtils2.debug(TAG, "onDestroy")
        currentTask = null
        translateController.cancel()
        scanHolder?.removeFromParent()
        fullPanel?.removeFromParent()
        if (attached) {
            windowManager.removeView(rootLayout)
            attached = false
        }
    }

    private fun createLayoutParams() = WindowManager.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT,
    )

    private companion object {
        private const val TAG = "ScreenTranslationRootView"
    }
}
