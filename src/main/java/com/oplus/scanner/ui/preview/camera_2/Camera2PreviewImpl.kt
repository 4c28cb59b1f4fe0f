package com.oplus.scanner.ui.preview.camera_2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import capture.CaptureCallback
import capture.stack.CaptureDispatcher
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.LogUtils2
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlinx.coroutines.launch
import preview.CameraPreview

/**
 * The preview on Android's own camera2 API (camera_preview id 1): a TextureView shows the back
 * camera, a YUV reader feeds PreviewObservable's frame analysis, and a JPEG reader takes photos
 * (completeTakePhoto).
 */
class Camera2PreviewImpl : CameraPreview {

    private lateinit var activity: AppCompatActivity
    private lateinit var textureView: TextureView
    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    private var photoThread: HandlerThread? = null
    private var photoHandler: Handler? = null
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var previewRequest: CaptureRequest.Builder? = null
    private var photoImageReader: ImageReader? = null
    private var analyzerImageReader: ImageReader? = null
    private var previewSurface: Surface? = null
    private var sensorArea: Rect? = null
    private var maxZoom = 1f
    private var currentZoom = 1f
    private var torchOn = false
    private var resumed = false
    private var imageWidth = 0
    private var imageHeight = 0

    override fun onCreate(activity: AppCompatActivity) {
        this.activity = activity
        textureView = TextureView(activity)
    }

    override fun attachPreview(rootView: FrameLayout) {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (resumed) openCamera()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
        }
        rootView.addView(
            textureView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    override fun onResume() {
        resumed = true
        CaptureDispatcher.addCapture(this)
        PreviewObservable.openPreview()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
            return
        }
        openCamera()
    }

    override fun onPause() {
        resumed = false
        CaptureDispatcher.removeCapture(this)
        PreviewObservable.closePreview()
        closeCamera()
    }

    override fun onDestroyCamera() {
        closeCamera()
        cameraThread?.quitSafely()
        photoThread?.quitSafely()
        cameraThread = null
        cameraHandler = null
        photoThread = null
        photoHandler = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        activity.lifecycleScope.launch { handlePreviewOrientationChange() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CAMERA && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED && resumed
        ) {
            openCamera()
        }
    }

    override fun takePhoto(captureCallback: CaptureCallback) {
        val device = cameraDevice
        val reader = photoImageReader
        val current = session
        if (device == null || reader == null || current == null) {
            captureCallback.onFailed()
            return
        }
        captureCallback.onStart()
        val queue = ArrayBlockingQueue<Image>(IMAGE_BUFFER_SIZE)
        reader.setOnImageAvailableListener({ queue.offer(it.acquireNextImage()) }, photoHandler)
        runCatching {
            val request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
                set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation())
                sensorArea?.let { set(CaptureRequest.SCALER_CROP_REGION, cropRegion(it, currentZoom)) }
            }
            current.capture(request.build(), null, cameraHandler)
            photoHandler?.post { completeTakePhoto(this, reader, captureCallback, queue) }
        }.onFailure {
            LogUtils2.logError(TAG, "take photo failed: ${it.message}")
            reader.setOnImageAvailableListener(null, null)
            captureCallback.onFailed()
        }
    }

    override fun changeRatio() {
        setZoom(1f)
    }

    override fun zoom(isZoomIn: Int) {
        setZoom(currentZoom + isZoomIn * ZOOM_STEP)
    }

    override fun toggleTorch() {
        torchOn = !torchOn
        previewRequest?.set(
            CaptureRequest.FLASH_MODE,
            if (torchOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
        )
        startPreview()
        PreviewObservable.notifyStateChanged(torchOn)
    }

    override fun getPreviewView(): View = textureView

    override fun getPreviewType(): Int = 1

    override fun getDisplayRotation(): Int {
        @Suppress("DEPRECATION")
        return activity.windowManager.defaultDisplay.rotation * 90
    }

    override fun startPreview() {
        val builder = previewRequest ?: return
        runCatching { session?.setRepeatingRequest(builder.build(), null, cameraHandler) }
            .onFailure { LogUtils2.logError(TAG, "start preview failed: ${it.message}") }
    }

    override fun stopPreview() {
        runCatching { session?.stopRepeating() }
    }

    private fun setZoom(zoom: Float) {
        val area = sensorArea ?: return
        currentZoom = zoom.coerceIn(1f, maxZoom)
        previewRequest?.set(CaptureRequest.SCALER_CROP_REGION, cropRegion(area, currentZoom))
        startPreview()
        PreviewObservable.notifyZoomChanged(currentZoom)
    }

    private fun handler(): Handler {
        cameraHandler?.let { return it }
        val thread = HandlerThread("CameraThread").apply { start() }
        cameraThread = thread
        val photo = HandlerThread("takPhotoImageReaderThread").apply { start() }
        photoThread = photo
        photoHandler = Handler(photo.looper)
        return Handler(thread.looper).also { cameraHandler = it }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        if (cameraDevice != null || !textureView.isAvailable) {
            return
        }
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = runCatching {
            manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_BACK
            } ?: manager.cameraIdList.firstOrNull()
        }.getOrNull()
        if (cameraId == null) {
            LogUtils2.logError(TAG, "no camera on this device")
            return
        }
        val characteristics = manager.getCameraCharacteristics(cameraId)
        sensorArea = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val photoSize = map?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height }
            ?: Size(DEFAULT_WIDTH, DEFAULT_HEIGHT)
        val previewSize = map?.getOutputSizes(SurfaceTexture::class.java)
            ?.filter { it.width <= DEFAULT_WIDTH && it.height <= DEFAULT_WIDTH }
            ?.maxByOrNull { it.width * it.height } ?: Size(DEFAULT_WIDTH, DEFAULT_HEIGHT)
        imageWidth = previewSize.width
        imageHeight = previewSize.height
        textureView.surfaceTexture?.setDefaultBufferSize(previewSize.width, previewSize.height)
        photoImageReader = ImageReader.newInstance(photoSize.width, photoSize.height, ImageFormat.JPEG, IMAGE_BUFFER_SIZE)
        analyzerImageReader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2).apply {
            setOnImageAvailableListener({ reader -> analyze(reader) }, handler())
        }
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                if (!resumed) {
                    device.close()
                    return
                }
                cameraDevice = device
                activity.lifecycleScope.launch { onOrientationChange() }
            }

            override fun onDisconnected(device: CameraDevice) {
                device.close()
                cameraDevice = null
            }

            override fun onError(device: CameraDevice, error: Int) {
                LogUtils2.logError(TAG, "camera error $error")
                device.close()
                cameraDevice = null
            }
        }, handler())
    }

    private fun analyze(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        try {
            val scale = max(textureView.width, textureView.height) / max(image.width, image.height).toFloat()
            PreviewObservable.analyzePreview(activity.lifecycleScope, image, scale, sensorRotation())
        } finally {
            image.close()
        }
    }

    private fun closeCamera() {
        runCatching { session?.close() }
        session = null
        cameraDevice?.close()
        cameraDevice = null
        photoImageReader?.close()
        photoImageReader = null
        analyzerImageReader?.close()
        analyzerImageReader = null
        torchOn = false
    }

    /** Builds the repeating preview session on the open device; null when it can't be configured. */
    private suspend fun setPreviewSession() {
        val device = cameraDevice ?: return
        val texture = textureView.surfaceTexture ?: return
        val surfaces = listOfNotNull(Surface(texture), analyzerImageReader?.surface, photoImageReader?.surface)
        val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(surfaces[0])
            analyzerImageReader?.let { addTarget(it.surface) }
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            sensorArea?.let { set(CaptureRequest.SCALER_CROP_REGION, cropRegion(it, currentZoom)) }
        }
        previewRequest = builder
        runCatching { session?.close() }
        previewSurface?.release()
        previewSurface = surfaces[0]
        @Suppress("DEPRECATION")
        session = suspendCoroutine { continuation ->
            device.createCaptureSession(surfaces, CaptureSessionCallback(continuation, this, builder.build(), device), handler())
        }
    }

    private fun sensorRotation(): Int {
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val id = cameraDevice?.id ?: return 0
        val sensor = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        return (sensor - getDisplayRotation() + 360) % 360
    }

    private fun jpegOrientation(): Int = sensorRotation()

    private fun cropRegion(area: Rect, zoom: Float): Rect {
        val w = (area.width() / zoom).toInt()
        val h = (area.height() / zoom).toInt()
        val left = (area.width() - w) / 2
        val top = (area.height() - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    /** Where a taken photo is written before it is decoded. */
    class CacheFileFinder {
        fun buildCacheFile(context: Context): File = File(context.cacheDir, "camera2_capture.jpg")
    }

    companion object {
        private const val TAG = "Camera2PreviewImpl"
        private const val REQUEST_CAMERA = 10
        private const val IMAGE_BUFFER_SIZE = 3
        private const val DEFAULT_WIDTH = 1920
        private const val DEFAULT_HEIGHT = 1080
        private const val ZOOM_STEP = 0.5f

        @JvmField
        val FINDER = CacheFileFinder()

        fun getCameraDevice(impl: Camera2PreviewImpl): CameraDevice? = impl.cameraDevice

        fun getCameraHandlerOf(impl: Camera2PreviewImpl): Handler? = impl.cameraHandler

        fun getPhotoImageReader(impl: Camera2PreviewImpl): ImageReader? = impl.photoImageReader

        fun getImageWidth(impl: Camera2PreviewImpl): Int = impl.imageWidth

        fun getImageHeight(impl: Camera2PreviewImpl): Int = impl.imageHeight

        fun getActivity(impl: Camera2PreviewImpl): AppCompatActivity = impl.activity

        suspend fun invokeSetPreviewSession(impl: Camera2PreviewImpl) = impl.setPreviewSession()

        suspend fun handleOrientationChange(impl: Camera2PreviewImpl) {
            if (impl.cameraDevice != null) {
                impl.setPreviewSession()
            }
        }
    }
}
