/*
 * Drives the camera preview for a host activity through its lifecycle callbacks. On resume it
 * starts the preview once the device is unlocked; on pause it stops the preview. On stop it
 * freezes a cached bitmap from YuvBitmapConverter into an overlay image view, blurred when another
 * scanner screen is on top or a blur broadcast asked for it. Receivers registered in onCreate and
 * removed in onDestroy freeze or release that frame. On the preview view, a tap sets a focus
 * point, a one-finger horizontal drag sends a zoom change, and a two-finger pinch sends stepwise
 * CaptureDispatcher.rotate calls.
 */
package com.oplus.scanner.ui.preview

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera3.CameraActivityCallbacks
import app.camera3.CameraViewHolder
import broadcast.BroadcastHelper
import capture.stack.CaptureDispatcher
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.core.widgets.ScannerStickImageView
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.LockScreenUtil
import com.oplus.scanner.common.utils.RenderEffectBlurUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.common.utils.YuvBitmapConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.CameraPermissionHelper
import res.ids.DimenIds
import kotlin.math.abs

class PreviewModule : CameraActivityCallbacks(), View.OnTouchListener, ScanStateListener {

    /**
     * Set in onCreate; every lazy view, dimension and detector below reads it, so none of them may
     * be touched before onCreate.
     */
    private lateinit var activity: AppCompatActivity

    /**
     * Blurred copy of the last frozen bitmap, kept so onResume can reuse it; cleared on release
     * and in onDestroy.
     */
    private var lastBlurImage: Bitmap? = null

    /**
     * Overlay stacked above the preview in onCameraViewCreated, and hidden until a frozen bitmap
     * is applied.
     */
    private val lastFrameView by lazy {
        ScannerStickImageView(activity).apply {
            visibility = View.GONE
        }
    }

    /**
     * Undoes stickFrame: it broadcasts the release, pauses capture, unsticks observers and hides
     * the overlay. Resetting isStickFrame lets the next stickFrame freeze again, instead of only
     * clearing the converter cache.
     */
    private val releaseStickFrameTask: () -> Unit = {
        AppLog.logWarn(TAG, "preview module release stick frame!")
        BroadcastHelper.sendEvent("on_preview_stick", Bundle().apply {
            putBoolean("is_stick", false)
            putString("stick_owner", "stick_camera")
        })
        lastBlurImage = null
        CaptureDispatcher.pause()
        PreviewObservable.unstickPreview()
        isStickFrame = false
        lastFrameView.visibility = View.GONE
        lastFrameView.setStickBitmap(null)
    }

    private val releaseLastFrameReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.logDebug(TAG, "releaseStickFrameTask onReceive")
            // Removing any pending copy before posting keeps back-to-back broadcasts from queuing
            // the release twice.
            ThreadUtils.removeMainCallbacks(releaseStickFrameTask)
            ThreadUtils.postToMain(releaseStickFrameTask)
        }
    }

    private val blurReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.logDebug(TAG, "previewBlurReceiver")
            // A blur request forces the blurred copy onto the overlay, whichever activity is on
            // top.
            stickFrame(true)
        }
    }

    /**
     * True when the frame was frozen while another scanner UI screen was on top; this selects the
     * blurred image.
     */
    private var isPauseInApp = false
    private var isStickFrame = false

    /**
     * Computed once in onCreate; when true, onResume shows a permission dialog before the camera
     * may start.
     */
    private var needCameraRecheck = false

    private val cameraPreview by lazy {
        PreviewFactory.create()
    }

    /**
     * Time of the last freeze in milliseconds; -1 makes the gap in onResume large on the first
     * resume.
     */
    private var lastStickTime = -1L

    /**
     * Horizontal distance in pixels that a single-finger drag must exceed to send one zoom change.
     */
    private val moveSize by lazy {
        activity.resources.getDimensionPixelSize(DimenIds.previewMoveSize)
    }
    /**
     * Raw X anchor of the current one-finger drag. It is null once a zoom change has fired or a
     * pinch has started, so one drag sends at most one change.
     */
    private var lastTouchX: Float? = null

    private fun updateNeedCameraRecheck() {
        // A recheck is needed when the helper asks for one.
        needCameraRecheck = CameraPermissionHelper.needsRecheck(activity)
    }

    private var resumeJob: Job? = null
    /**
     * Cancelling the earlier job keeps a single polling loop; onPause also cancels it, so a pause
     * before unlock stops the polling.
     */
    private fun resumeCamera() {
        resumeJob?.cancel()
        resumeJob = CoroutineScope(Dispatchers.Main).launch {
            // With two or more counted camera activities, for example a new one created before the
            // old one is destroyed, the start waits 200 ms.
            if (PreviewApplication.app.getCameraActivityCount() > 1) {
                AppLog.logDebug(TAG, "cameraActivity > 1 delay 200ms")
                delay(200L)
            }
            // wait until the device is unlocked before starting the preview
            while (true) {
                // Polls every 200 ms on the main dispatcher; the loop ends only on unlock or
                // cancellation.
                if (!LockScreenUtil.isDeviceLocked(activity)) {
                    cameraPreview?.onResume()
                    DI.preview.startPreview()
                    DI.preview.finishStart()
                    break
                }
                delay(200L)
            }
        }
    }

    /**
     * The first call freezes: it records the time, drops a pending release, builds the bitmap off
     * the main thread and stops capture. While the frame is already frozen, a call only clears the
     * converter cache. isBlurRequest is true only for the blur broadcast.
     */
    private fun stickFrame(isBlurRequest: Boolean = false) {
        AppLog.logWarn(TAG, "stickFrame $isStickFrame")
        if (!isStickFrame) {
            lastStickTime = System.currentTimeMillis()
            ThreadUtils.removeMainCallbacks(releaseStickFrameTask)
            WorkExecutor.execute {
                loadBufferBitmap(isBlurRequest)
            }
            CaptureDispatcher.stop()
            isStickFrame = true
        } else {
            YuvBitmapConverter.clearCache()
        }
    }

    private fun loadBufferBitmap(isBlurRequest: Boolean) {
        AppLog.logWarn(TAG, "getBufferBitmap")
        // Requests a half-scale bitmap; when it is null nothing is shown, but isStickFrame stays
        // true until a release.
        val bitmap = YuvBitmapConverter.createCachedBitmap(activity, 0.5F, 0)
        if (bitmap != null) {
            ThreadUtils.postToMain {
                applyStickBitmap(bitmap, isBlurRequest)
            }
        }
    }

    private fun applyStickBitmap(bitmap: Bitmap, isBlurRequest: Boolean) {
        // If the own activity or the launcher is on top, the pause is not in-app. Any other top
        // class containing com.oplus.scanner.ui counts as in-app, and a null top name leaves the
        // flag false.
        isPauseInApp = false
        ActivityUtils.getTopActivityClassName()?.let {
            when (it) {
                activity.localClassName,
                "com.android.launcher.Launcher" -> {
                    isPauseInApp = false
                }
                else -> {
                    isPauseInApp = it.contains("com.oplus.scanner.ui")
                }
            }
        }
        // The blur is always computed and kept, so onResume can show it later even when the sharp
        // frame is displayed now.
        lastBlurImage = RenderEffectBlurUtils.blurBitmap(bitmap, 40)
        if (isPauseInApp || isBlurRequest) {
            lastFrameView.setStickBitmap(lastBlurImage)
        } else {
            lastFrameView.setStickBitmap(bitmap)
        }
        AppLog.logWarn(TAG, "preview module stick frame! isPauseInApp=$isPauseInApp")
        lastFrameView.visibility = View.VISIBLE
        PreviewObservable.stickPreview()
        YuvBitmapConverter.clearCache()
    }

    /**
     * Hides and clears the overlay and unsticks observers, but leaves isStickFrame and
     * lastBlurImage untouched.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        cameraPreview?.onConfigurationChanged(newConfig)
        lastFrameView.visibility = View.GONE
        lastFrameView.setStickBitmap(null)
        PreviewObservable.unstickPreview()
    }

    private val zoomGestureDetector by lazy {
        ScaleGestureDetector(activity, ZoomListener())
    }
    private var isZooming = false

    /**
     * Change in pinch span, in pixels, that makes up one zoom step.
     */
    private val zoomUnit by lazy {
        activity.resources.getDimensionPixelSize(DimenIds.previewZoomUnit)
    }

    override fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        this.activity = activity
        updateNeedCameraRecheck()
        cameraPreview?.onCreate(activity)
        // These registrations are paired with the unregistrations in onDestroy.
        BroadcastHelper.registerReceiver("release_preview_last_frame", releaseLastFrameReceiver)
        BroadcastHelper.registerReceiver("on_preview_blur", blurReceiver)
        PreviewObservable.addObserver(this)
    }

    override fun onStop() {
        super.onStop()
        stickFrame()
    }

    override fun onDestroy() {
        cameraPreview?.onDestroyCamera()
        BroadcastHelper.unregisterReceiver(releaseLastFrameReceiver)
        BroadcastHelper.unregisterReceiver(blurReceiver)
        PreviewObservable.removeObserver(this)
        lastBlurImage = null
    }

    override fun onPause() {
        AppLog.logDebug(TAG, "previewModule onActivityPause")
        // Broadcasts the stick before stopping; the release task later sends the matching false
        // event.
        BroadcastHelper.sendEvent("on_preview_stick", Bundle().apply {
            putBoolean("is_stick", true)
            putString("stick_owner", "stick_camera")
        })
        resumeJob?.cancel()
        cameraPreview?.onPause()
        DI.preview.stopPreview()
    }

    override fun onResume() {
        val gap = System.currentTimeMillis() - lastStickTime
        AppLog.logDebug(TAG, "onActivityResume gap=$gap lastBlurImage=$lastBlurImage")
        // Only a freeze more than one second old brings the blurred copy back. For example,
        // stopping at t=0 and resuming at t=1500 gives a gap of 1500, so the blurred bitmap
        // replaces the overlay's image; a return within 1000 ms keeps the sharp frame.
        if (gap > 1000) {
            val bitmap = lastBlurImage
            bitmap?.let {
                lastFrameView.setStickBitmap(it)
            }
        }
        if (needCameraRecheck) {
            // On grant, the recheck is marked done and the camera resumes; on denial, the activity
            // finishes without starting the preview.
            CameraPermissionHelper.createRecheckDialog(activity, onGranted = {
                CameraPermissionHelper.markChecked(activity)
                needCameraRecheck = false
                resumeCamera()
            }, onDenied = {
                activity.finish()
            }).show()
        } else {
            resumeCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        cameraPreview?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCameraViewCreated(cameraViewHolder: CameraViewHolder) {
        // The preview attaches into a new full-size container (-1 is MATCH_PARENT), and the
        // overlay is added after it so that it draws on top.
        val fl = FrameLayout(activity)
        cameraViewHolder.previewContainer.addView(fl, ConstraintLayout.LayoutParams(-1, -1))
        cameraPreview?.attachPreview(fl)
        cameraViewHolder.previewContainer.addView(lastFrameView, FrameLayout.LayoutParams(-1, -1))
        // Preview type 0 gets no touch handling; every other type routes its touches to onTouch.
        if (cameraPreview?.getPreviewType() == 0) {
            return
        }
        cameraPreview?.getPreviewView()?.setOnTouchListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event is consumed without any action.
        if (event == null) {
            return true
        }
        if (event.pointerCount == 1) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // A down event sets the focus point and a new drag anchor, and ends any earlier
                // pinch mode.
                PreviewObservable.focusPoint(event.x, event.y)
                lastTouchX = event.rawX
                isZooming = false
            } else if (event.action == MotionEvent.ACTION_MOVE && !isZooming) {
                lastTouchX?.let {
                    val offset = event.rawX - it
                    // For example, with moveSize 40, a drag from rawX 100 to 150 gives offset 50
                    // and fires notifyZoomChanged(50). The anchor is then cleared, so the rest of
                    // the drag sends nothing.
                    if (abs(offset) > moveSize) {
                        lastTouchX = null
                        PreviewObservable.notifyZoomChanged(offset)
                    }
                }
            }
        } else if (event.pointerCount == 2) {
            // Two fingers switch to pinch mode, which blocks single-finger drag zoom until the
            // next down event.
            isZooming = true
            lastTouchX = null
            return zoomGestureDetector.onTouchEvent(event)
        }
        return true
    }

    private inner class ZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Step count already reported during the current pinch.
         */
        private var lastScaleStep = 0
        private var startSpan = 0F

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            startSpan = detector.currentSpan
            return super.onScaleBegin(detector)
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The span change becomes whole steps of zoomUnit, and only the difference from the
            // last step is sent. With zoomUnit 50, span growth of 120 and then 160 gives steps 2
            // and then 3, so rotate(2) and then rotate(1); a shrinking span gives negative steps.
            val currentStep = detector.currentSpan - startSpan
            val stepNow = currentStep.toInt() / zoomUnit
            if (lastScaleStep != stepNow) {
                val scale = stepNow - lastScaleStep
                CaptureDispatcher.rotate(scale)
                lastScaleStep = stepNow
            }
            return super.onScale(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Resets the count so the next pinch counts its steps from its own starting span.
            lastScaleStep = 0
        }
    }

    companion object {
        private const val TAG = "PreviewModule"
    }
}
