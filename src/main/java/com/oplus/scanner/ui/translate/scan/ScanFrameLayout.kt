/*
 * Hosts one ScanLayout child and manages its attachment, visibility and alpha around the scan
 * animation phases. startScanAnim attaches the child if needed, shows it, and posts the actual
 * start. When the start runs, a zero size stops the animation instead. stopScanAnim resets and
 * detaches the child only if no newer start happened in the meantime, using startCount as a
 * generation counter. The active flag, set by preload or start, gates both keep and stop.
 */
package com.oplus.scanner.ui.translate.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.oplus.scanner.common.utils.LogUtils2

class ScanFrameLayout(context: Context) : FrameLayout(context) {

    private val scanLayout = ScanLayout(context)
    private var active = false
    /**
     * Example: a start makes it 1 and a stop captures 1; a second start makes it 2 before the stop
     * finishes, so the stop callback returns early and the child stays shown.
     */
    private var startCount = 0

    private fun addScanLayout() {
        val child = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        child.gravity = Gravity.CENTER
        // The child is added hidden; alpha goes to 1 only in the start and keep callbacks.
        scanLayout.alpha = 0f
        addView(scanLayout, child)
        scanLayout.visibility = View.GONE
    }

    fun keepScanAnim(onKeepAnim: () -> Unit) {
        if (active) {
            scanLayout.visibility = View.VISIBLE
            scanLayout.keepScanAnim {
                scanLayout.alpha = 1f
                onKeepAnim.invoke()
            }
        }
    }

    fun pauseScanAnim(pauseScan: () -> Unit) {
        // Pausing hides the child but leaves it attached and active unchanged.
        scanLayout.pauseScanAnim {
            pauseScan.invoke()
            scanLayout.alpha = 0f
            scanLayout.visibility = View.GONE
        }
    }

    fun preLoadScanAnim(
        bitmap: Bitmap, sampleWidth: Int, sampleHeight: Int, bgColor: Int = Color.BLACK
    ) {
        LogUtils2.logInfo(TAG, "preLoadingScanAnim")
        active = true
        scanLayout.preLoadScanAnim(bitmap, sampleWidth, sampleHeight, bgColor = bgColor)
    }

    private fun startScanAnimNow(bitmap: Bitmap, cropAspectRatio: Float, onStart: () -> Unit) {
        LogUtils2.logInfo(TAG, "startScanAnim")
        // Without a measured size, the animation is stopped instead of started.
        if (width != 0 && height != 0) {
            scanLayout.startScanAnim(
                onScanSample = bitmap,
                cropAspectRatio = cropAspectRatio,
                contentWidth = width,
                contentHeight = height
            ) {
                scanLayout.alpha = 1f
                onStart.invoke()
            }
        } else {
            stopScanAnim()
        }
    }

    fun startScanAnim(bitmap: Bitmap, cropAspectRatio: Float, onStart: () -> Unit) {
        active = true
        startCount++
        if (indexOfChild(scanLayout) == -1) {
            addScanLayout()
        }
        scanLayout.visibility = View.VISIBLE
        // Posting defers the start through the message queue, so a pending layout pass can set
        // this layout's width and height first.
        scanLayout.post {
            startScanAnimNow(bitmap, cropAspectRatio, onStart)
        }
    }

    fun stopScanAnim() {
        if (active) {
            val count = startCount
            scanLayout.stopScanAnim(onStop = stop@{
                if (count != startCount) return@stop
                scanLayout.alpha = 0f
                active = false
                scanLayout.visibility = View.GONE
                if (indexOfChild(scanLayout) != -1) {
                    removeView(scanLayout)
                }
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Calls the child's stop without an onStop callback, so the reset done in stopScanAnim
        // does not happen here.
        scanLayout.stopScanAnim()
    }

    companion object {
        private const val TAG = "ScanFrameLayout"
    }

}
