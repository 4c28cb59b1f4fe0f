/*
 * Shows a camera preview inside an activity and turns its frames and still captures into input for
 * the scanner. attachPreview inflates an image-reader preview view, and onResume binds that view
 * to a shared camera controller once permissions are granted. Each preview frame then goes to an
 * observable together with a scale and a rotation. The calls must come in order: onCreate stores
 * the activity, attachPreview sets the preview view, and onResume and onPause then drive binding,
 * pausing and registration with the capture dispatcher. takePhoto saves a callback, and
 * onPictureTaken, onError or onRecordStop later complete it and clear it. Camera errors trigger a
 * few delayed restarts before a dialog ends the activity.
 */
package com.oplus.scanner.ui.preview.camera_unit

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.media.Image
import android.net.Uri
import android.view.OrientationEventListener
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import app.camera2.RecordingListener

import camera.util.CameraLog
import camera.util.CameraUtil

import com.brimetra.app.control.CameraCallback
import com.brimetra.app.control.CameraControl
import com.brimetra.app.control.ConfigControl
import com.brimetra.app.preview.ImageReaderPreview
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.TimeLogger

import analytics.gate.PermissionDialogHelper

import broadcast.BroadcastHelper

import capture.stack.CaptureDispatcher

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import res.ids.StringIds

import dialog.DialogBuilder

import preview.CameraPreview
import capture.CaptureCallback
import capture.CaptureListener

@Suppress("DEPRECATION")
class BrimeTraPreviewImpl :
    CameraPreview,
    RecordingListener,
    CameraCallback,
    CaptureListener,
    PermissionDialogHelper.PermissionCallback,
    ImageReaderPreview.ImageAnalyzer {

    /**
     * Set only in onCreate, so any other entry point that runs first throws because the property
     * is not initialized.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Assigned in attachPreview only when the inflated view is an ImageReaderPreview; frames reach
     * onPreviewFrame because this instance is registered as its analyzer there.
     */
    private lateinit var previewView: ImageReaderPreview
    private var permissionsNeedRequested = false
    /**
     * Gates camera binding in onResume and startCamera. A permission result that is answered but
     * not fully granted clears it, and onPermissionGranted or onDestroyCamera sets it again.
     */
    private var permissionsCanRequest = true
    private var cameraManager: CameraControl? = null
    private var orientationEventListener: OrientationListener? = null
    /**
     * Raised in onCreate so that the first bind after creation resets the controller's zoom
     * exactly once.
     */
    private var initCamera = false
    /**
     * True between onResume and onPause. Deferred starts and the finish dialog check it, so
     * neither acts while the host is paused.
     */
    private var onResumeCamera = false
    private var captureJob: Job? = null
    private var captureListener: CaptureCallback? = null
    private var previewWidth = 0
    private var previewHeight = 0
    /**
     * Stays -1 until the orientation listener reports a snapped rotation, and getDisplayRotation
     * returns it unchanged.
     */
    private var screenOrientation = -1
    /**
     * Holds either "off" or "torch". onPause resets it to "off", so the next toggle after a resume
     * turns the torch on.
     */
    private var torchMode = "off"
    /**
     * Mirrors the last value the controller reported through onZoomChanged; zoom and changeRatio
     * start from it.
     */
    private var currentZoom = 1f
    /**
     * Budget of camera restarts that onError may attempt. Each onResume refills it, so a resumed
     * session gets three retries again.
     */
    private var reopenCount = 3
    val displayManager: DisplayManager by lazy {
        activity.applicationContext.getSystemService(
            Context.DISPLAY_SERVICE
        ) as DisplayManager
    }
    /**
     * Builds the dialog on first access and caches it in the backing field. Both the OK button and
     * cancelling it finish the activity.
     */
    private var permissionsTipsDialog: AlertDialog? = null
        get() {
            if (field != null) {
                return field
            }
            val dialog = DialogBuilder(activity)
            dialog.setTitle(activity.getString(StringIds.finishDialogTitle))
            dialog.setMessage(activity.getString(StringIds.finishDialogMessage))
            val onClickListener = FinishClickListener(activity)
            dialog.setPositiveButton(android.R.string.ok, onClickListener)
            dialog.setOnCancelListener(onClickListener)

            field = dialog.create()
            return field
        }

    private class FinishClickListener(private val tagActivity: AppCompatActivity) :
        DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            tagActivity.finish()
        }

        override fun onCancel(dialogInterface: DialogInterface) {
            tagActivity.finish()
        }
    }

    /**
     * Broadcasts an event only; posted 300 ms after a camera state change so the previous frame is
     * released after the new preview has started.
     */
    private fun releasePreviewLastFrame() {
        BroadcastHelper.sendEvent("release_preview_last_frame")
    }

    /**
     * Retry target that onError posts after a one-second delay.
     */
    private fun restartCamera() {
        startCamera()
    }

    /**
     * Asks the system for permissions unless a denial was already recorded. After a denial it
     * shows a rationale instead and passes this instance as the callback.
     */
    private fun requestPermission() {
        AppLog.logDebug(
            "BrimeTraPreviewImpl",
            "requestPermission isPermissionsCancelClick $isPermissionsCancelClick"
        )

        if (!isPermissionsCancelClick) {
            PermissionDialogHelper.requestPermissions(activity)
            permissionsNeedRequested = true
        } else {
            PermissionDialogHelper.showPermissionRationale(activity, this)
        }
    }

    private fun resetCamera() {
        CameraControl.getInstance().resetZoom()
    }

    /**
     * Switches to the main thread and shows the cached dialog only while resumed and while the
     * activity is neither finishing nor destroyed. A dialog that is already visible is not shown
     * again.
     */
    private suspend fun showFinishDialog() {
        withContext(Dispatchers.Main) {
            if (!onResumeCamera) {
                return@withContext
            }
            if (activity.isDestroyed || activity.isFinishing) {
                return@withContext
            }

            val dialog = permissionsTipsDialog
            if (dialog != null && !dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * Posted to the preview view, so it runs later on the main thread. It rechecks the permission
     * flag, the lifecycle state and the resume flag because any of them may change before the post
     * runs.
     */
    private fun startCamera() {
        AppLog.logDebug("BrimeTraPreviewImpl", "start camera")
        previewView.post {
            AppLog.logDebug(
                "BrimeTraPreviewImpl",
                "post start camera canRequestPermission=$permissionsCanRequest isResume=$onResumeCamera"
            )

            if (permissionsCanRequest) {
                if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED
                    && onResumeCamera
                ) {
                    cameraManager = CameraControl.getInstance()
                    if (initCamera) {
                        initCamera = false
                        resetCamera()
                    }
                    cameraManager?.bindPreview(this, previewView)
                }
            }
        }
    }

    /**
     * Registers for capture and opens the preview observable before binding. Without all
     * permissions it requests them instead of binding.
     */
    override fun onResume() {
        AppLog.logDebug(
            "BrimeTraPreviewImpl", "on resume camera canRequestPermission " +
                permissionsCanRequest
        )
        CaptureDispatcher.addCapture(this)
        PreviewObservable.openPreview()
        onResumeCamera = true

        if (permissionsCanRequest) {
            if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                if (PermissionDialogHelper.hasAllPermissions(activity)) {
                    AppLog.logDebug("BrimeTraPreviewImpl", "on resume start camera")
                    cameraManager = CameraControl.getInstance()
                    if (initCamera) {
                        initCamera = false
                        resetCamera()
                    }
                    cameraManager?.bindPreview(this, previewView)
                } else {
                    requestPermission()
                }
            }
        }

        // cameraManager stays null until the first bind, so a resume that precedes a granted
        // permission skips resumeCamera.
        if (cameraManager != null) {
            cameraManager!!.resumeCamera()
        }

        reopenCount = 3
    }

    /**
     * Reverses onResume: it clears the resume flag, unregisters from capture, closes the
     * observable, pauses the camera and cancels any pending photo job.
     */
    override fun onPause() {
        AppLog.logDebug("BrimeTraPreviewImpl", "on pause camera $this")
        onResumeCamera = false
        previewView.removeCallbacks(null)
        torchMode = "off"
        CaptureDispatcher.removeCapture(this)
        PreviewObservable.closePreview()
        if (cameraManager != null) {
            cameraManager!!.pauseCamera()
        }

        captureJob?.cancel()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        CameraLog.info("BrimeTraPreviewImpl", "onConfigurationChanged")
        CameraUtil.initScreenSize(activity)
    }

    /**
     * Measures the screen and, on supported devices, starts listening for orientation before
     * registering this instance with the config controller.
     */
    override fun onCreate(activity: AppCompatActivity) {
        AppLog.logDebug("BrimeTraPreviewImpl", "on create camera")
        this.activity = activity
        initCamera = true
        CameraUtil.initScreenSize(activity)
        if (ActivityUtils.isSupportedDevice()) {
            orientationEventListener = OrientationListener(activity)
            orientationEventListener!!.enable()
        }

        ConfigControl.getInstance().setListener(this)
    }

    /**
     * Resets the permission flags so that the next creation asks for permissions from scratch, and
     * dismisses any open permission dialog.
     */
    override fun onDestroyCamera() {
        AppLog.logDebug("BrimeTraPreviewImpl", "on destroy camera")
        if (ActivityUtils.isSupportedDevice()) {
            orientationEventListener?.disable()
        }

        permissionsCanRequest = true
        isPermissionsCancelClick = false
        PermissionDialogHelper.dismissDialog(activity)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If everything is granted, a started event is broadcast. Otherwise a non-empty result
        // array means the user answered with a denial, which is recorded and handed to the helper;
        // an empty array, which Android uses for an interrupted request, changes nothing.
        if (requestCode == 10) {
            if (PermissionDialogHelper.hasAllPermissions(activity)) {
                BroadcastHelper.sendEvent("on_camera_started")
                return
            }

            val result = grantResults.isNotEmpty()
            CameraLog.info(
                "BrimeTraPreviewImpl",
                "dealCameraRequestPermissionsResult $result"
            )
            if (result) {
                isPermissionsCancelClick = true
                permissionsCanRequest = false
                PermissionDialogHelper.onRequestPermissionsResult(
                    activity,
                    permissions,
                    grantResults,
                    this
                )
            }
        }
    }

    override fun onFinish() {
        AppLog.logWarn("BrimeTraPreviewImpl", "onDisconnected")
        activity.finish()
    }

    /**
     * A new request cancels the previous job. If the camera is not ready, it waits a single 200 ms
     * and checks again together with the tap interval. If either check fails, the callback gets
     * onFailed without onStart.
     */
    override fun takePhoto(captureCallback: CaptureCallback) {
        captureJob?.cancel()
        // This scope is not tied to the lifecycle, so onPause cancels the job through captureJob.
        captureJob = CoroutineScope(Dispatchers.Main).launch {
            if (!CameraControl.getInstance().isCameraReady()) {
                AppLog.logDebug("BrimeTraPreviewImpl", "takePhoto wait camera ready")
                delay(200)
            }

            if (CameraControl.getInstance().isCameraReady() &&
                CameraControl.getInstance().isTapIntervalElapsed()
            ) {
                AppLog.logDebug("BrimeTraPreviewImpl", "takePhoto onCaptureStart $this")
                TimeLogger.startTiming("BrimeTra", "take photo")
                captureCallback.onStart()
                captureListener = captureCallback
                cameraManager?.takePicture()
            } else {
                AppLog.logError("BrimeTraPreviewImpl", "take photo is not enable!")
                captureCallback.onFailed()
            }
        }
    }

    /**
     * Steps the zoom back to 1 in increments of 0.2 every 50 ms, clamping at 1. For example, 1.5
     * becomes 1.3, then 1.1, then 0.9, which is clamped to 1, so three steps. While the camera is
     * not ready, the loop only waits.
     */
    override fun changeRatio() {
        if (currentZoom == 1f) {
            return
        }

        activity.lifecycleScope.launch {
            var cacheZoom = currentZoom
            while (cacheZoom != 1f) {
                if (CameraControl.getInstance().isCameraReady()) {
                    if (cacheZoom > 1f) {
                        cacheZoom -= 0.2f
                        if (cacheZoom < 1f) {
                            cacheZoom = 1f
                        }
                    } else if (cacheZoom < 1f) {
                        cacheZoom += 0.2f
                        if (cacheZoom > 1f) {
                            cacheZoom = 1f
                        }
                    }
                    CameraControl.getInstance().setZoom(cacheZoom)
                }
                delay(50)
            }
        }
    }

    /**
     * Requests one whole step from the last reported zoom, so a positive argument at 1.0 asks for
     * 2.0 and zero or a negative argument asks for 0.0. The controller's adjustZoom decides what
     * it accepts.
     */
    override fun zoom(isZoomIn: Int) {
        AppLog.logDebug("BrimeTraPreviewImpl", "camera unit zoom, current=$currentZoom")
        cameraManager?.adjustZoom(if (isZoomIn > 0) currentZoom + 1 else currentZoom - 1)
    }

    /**
     * Flips the mode string, pushes it to the controller and tells observers whether the torch is
     * now on.
     */
    override fun toggleTorch() {
        torchMode =
            if (torchMode == "torch") "off" else
                "torch"

        AppLog.logDebug("BrimeTraPreviewImpl", "toggle torch mode = $torchMode")
        cameraManager?.updateFlashMode(torchMode)
        PreviewObservable.notifyStateChanged(torchMode == "torch")
    }

    override fun getPreviewView(): View {
        return previewView
    }

    override fun getPreviewType(): Int = 0

    override fun getDisplayRotation(): Int = screenOrientation

    override fun startPreview() {
        previewView.startPreview()
    }

    override fun stopPreview() {
        previewView.stopPreview()
    }

    override fun onReset() {
    }

    override fun onStarted() {
        cameraManager?.postCameraOpened()
    }

    override fun onCaptureStart() {
    }

    /**
     * Stores the frame size for onPictureTaken. Scale is the preview view's longer side divided by
     * the frame's longer side: a 1080x2400 view with a 1920x1080 frame gives 2400/1920 = 1.25.
     * Display 0 is the default display, and its rotation constant (0 to 3) times 90 gives degrees.
     */
    override fun onPreviewFrame(image: Image?) {
        if (image == null) {
            return
        }

        previewWidth = image.width
        previewHeight = image.height
        val analyze = activity.lifecycleScope
        PreviewObservable.analyzePreview(
            analyze,
            image, max(
                previewView.getWidth(),
                previewView.getHeight()
            ) / max(image.width, image.height).toFloat(),
            displayManager.getDisplay(0).rotation * 90
        )
    }

    override fun onPreviewReady() {
    }

    override fun onExposureChanged(step: Int) {
    }

    /**
     * Passes the saved path on to the controller's open scheduling.
     */
    override fun onFileSaved(path: String?) {
        cameraManager?.scheduleOpenCamera(path)
    }

    /**
     * Any state report makes the view background transparent, starts the preview, and releases the
     * last frame 300 ms later.
     */
    override fun onStateChanged(state: CameraCallback.CameraState?) {
        previewView.setBackgroundColor(Color.TRANSPARENT)
        ThreadUtils.postToMainDelayed(this::releasePreviewLastFrame, 300L)
        startPreview()
    }

    override fun onZoomChanged(zoom: Float) {
        AppLog.logDebug("BrimeTraPreviewImpl", "on zoom changed, zoomValue=$zoom")
        currentZoom = zoom
    }

    /**
     * Fails and drops any pending capture first. With reopenCount at 3, the first three errors
     * each schedule a restart after one second, and the fourth launches the finish dialog.
     */
    override fun onError() {
        captureListener?.onFailed()
        captureListener = null

        if (reopenCount > 0) {
            reopenCount--
            ThreadUtils.postToMainDelayed(this::restartCamera, 1000L)
        } else {
            activity.lifecycleScope.launch { showFinishDialog() }
        }
    }

    override fun onModeChanged(modeName: String?) = Unit

    override fun onCaptured(bitmap: Bitmap?, outputUri: Uri?) = Unit

    override fun onPermissionGranted() {
        permissionsCanRequest = true
    }

    override fun onStabilizationChanged(mode: String?, enabled: Boolean) = Unit

    override fun onCaptureEnd() = Unit

    /**
     * Treats a stopped recording as a failed capture, so the waiting callback does not hang.
     */
    override fun onRecordStop() {
        captureListener?.onFailed()
        captureListener = null
    }

    /**
     * Scale is the bitmap's longer side divided by the last preview frame's longer side: 4000x3000
     * over 1920x1080 gives about 2.08. It is published before onSuccess so observers can map
     * preview coordinates. A null bitmap clears the listener without calling it.
     */
    override fun onPictureTaken(bitmap: Bitmap?) {
        if (bitmap != null) {
            val scaleFactor = max(bitmap.width, bitmap.height) /
                max(previewWidth, previewHeight).toFloat()
            AppLog.logDebug(
                "BrimeTraPreviewImpl", "onCaptureFinished preSize(" +
                    previewHeight + "," + previewWidth +
                    "), captureSize(" + bitmap.width + "," +
                    bitmap.height + ",  captureScale=" + scaleFactor + ")"
            )

            TimeLogger.logElapsed("BrimeTra", "take photo")
            AppLog.logDebug("BrimeTraPreviewImpl", "onCaptureFinished captureScale=$scaleFactor")
            PreviewObservable.scaleFactor = scaleFactor
            captureListener?.onSuccess(bitmap)
        }

        captureListener = null
    }

    /**
     * Snaps raw sensor degrees through CameraUtil using the current value and logs only real
     * changes. Unknown orientation is ignored, so the last rotation is kept.
     */
    private inner class OrientationListener(context: Context?) :
        OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return
            }

            val frameRotation = CameraUtil.snapRotation(orientation, screenOrientation)
            if (screenOrientation != frameRotation) {
                CameraLog.warn(
                    "BrimeTraPreviewImpl", "onOrientationChanged, " +
                        "mOrientation: $screenOrientation -> $frameRotation"
                )

                screenOrientation = frameRotation
            }
        }
    }

    /**
     * Inflates without a parent and then adds the view to rootView filling both dimensions. The
     * view starts opaque black until the first camera state change makes it transparent.
     */
    override fun attachPreview(rootView: FrameLayout) {
        AppLog.logDebug("BrimeTraPreviewImpl", "on init camera")
        var layoutId = BrimeTraLayoutId.brimeTraPreview
        val view = activity.layoutInflater.inflate(layoutId, null)
        val bgColor = 0xFF000000.toInt()
        view?.setBackgroundColor(bgColor)

        if (view is ImageReaderPreview) {
            view.setImageAnalyzer(this)
            previewView = view
        }

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        rootView.addView(view, params)
    }

    companion object {
        /**
         * Shared across all instances for the life of the process. A denial result sets it and
         * onDestroyCamera clears it, and it decides between a fresh request and a rationale.
         */
        private var isPermissionsCancelClick = false
    }
}
