package com.oplus.scanner.ui.translate.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.supertext.core.view.scan.ScanLayout as SuperTextScanLayout

/**
 * The translate page's scan layer: runs the shared scan animation (the super-text ScanLayout) over
 * the photo, and lets the page keep it, pause it and stop it while a translation runs.
 */
class ScanLayout(context: Context) : FrameLayout(context) {

    private val scanView = SuperTextScanLayout(context)
    private var bgColor = Color.BLACK
    private var running = false

    init {
        addView(scanView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun preLoadScanAnim(bitmap: Bitmap, sampleWidth: Int, sampleHeight: Int, bgColor: Int = Color.BLACK) {
        this.bgColor = bgColor
        scanView.preLoadingScanAnim(bitmap, sampleWidth, sampleHeight, bgColor)
    }

    fun startScanAnim(
        onScanSample: Bitmap,
        cropAspectRatio: Float,
        contentWidth: Int,
        contentHeight: Int,
        onStart: () -> Unit
    ) {
        running = true
        scanView.startScanAnim(onScanSample, cropAspectRatio, contentWidth, contentHeight, bgColor, onStart)
    }

    /** The animation already runs: only reports that it is kept. */
    fun keepScanAnim(onKeepAnim: () -> Unit) {
        if (running) {
            onKeepAnim.invoke()
        } else {
            LogUtils2.logDebug(TAG, "keepScanAnim, no scan running")
        }
    }

    fun pauseScanAnim(onPause: () -> Unit) {
        stopScanAnim(onPause)
    }

    fun stopScanAnim(onStop: (() -> Unit)? = null) {
        if (!running) {
            onStop?.invoke()
            return
        }
        running = false
        scanView.stopScanAnim(onStop)
    }

    private companion object {
        const val TAG = "ScanLayout"
    }
}
