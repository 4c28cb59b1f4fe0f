/*
 * Camera preview frames are throttled to one every 250 ms, passed through a DocDetector and
 * checked on the IO dispatcher with DocRectificationClient.detectNv21 to find document corners.
 * Those corners are published, scaled by ScaleConfig, through detectPoints. The last valid corners
 * are kept so that a later captured bitmap can be rectified and its text direction detected for
 * detectResult, or reused unrectified for rectifyResult. After a failed detection, a one-second
 * timeout posts null points once; a success cancels it. rectifyBitmap is a separate suspend path
 * that finds corners on a full bitmap itself.
 */
package com.oplus.scanner.ui.document.mainpage.common

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.AppHolder
import camera.Nv21Frame
import com.oplus.rensalia.vision.client.Rotate
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.BackgroundExecutor
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import detect.DocDetector
import inject.Inject
import injector.Injector
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rectification.DocRectificationClient
import scale.ScaleConfig
import textdirection.TextDirectionDetector

/**
 * 文档扫描主界面ViewModel
 */
class DocumentMainPageViewModel : ViewModel() {
    /**
     * Non-null while a timeout is pending, which stops another one being scheduled until
     * onDetectTimeout or a successful detection clears it.
     */
    private var timeoutTask: Runnable? = null

    private val docRectificationClient: DocRectificationClient by lazy {
        DocRectificationClient(AppHolder.getInstance().application)
    }

    /**
     * Assigned by Injector.inject in init and may remain null, in which case detectTextDirection
     * yields 0.
     */
    @Inject
    private var textDetector: TextDirectionDetector? = null

    private val detectResult: MutableLiveData<DetectDocumentResult> = MutableLiveData()
    private val rectifyResult: MutableLiveData<DetectDocumentResult> = MutableLiveData()
    private val detectPoints: MutableLiveData<IntArray?> = MutableLiveData()

    /**
     * Frames are handed over with putFrame and read back with takeFrame, so a launched coroutine
     * can find no frame and do nothing.
     */
    private var docDetector = DocDetector()
    private val timeoutRunnable = Runnable { onDetectTimeout(this) }

    init {
        Injector.inject(this)
    }

    /**
     * Reused buffer, reallocated only when the frame byte size changes.
     */
    private var frameCache: ByteArray? = null

    private var cachedFrame: Nv21Frame? = null
    private var lastDocPoints: IntArray? = null
    private var lastDetectTime: Long = 0

    private var detectEnabled = true

    /**
     * Copies the detected frame into the reused buffer so cachedFrame stays stable after the
     * camera reuses its own array; for example, a 3,110,400-byte frame allocates once and is then
     * overwritten in place.
     */
    private fun copyFrameToCache(frame: Nv21Frame) {
        val len = frame.data.size
        if (frameCache == null || frameCache?.size != len) {
            LogUtils2.logWarn(TAG, "create cache byte array size = $len")
            frameCache = ByteArray(len)
        }
        val cache = frameCache
        if (cache != null) {
            System.arraycopy(frame.data, 0, cache, 0, len)
            cachedFrame = Nv21Frame(cache, frame.width, frame.height)
        }
    }

    /**
     * 根据预览帧检测文档四角点坐标
     */
    private fun checkDocRect(nv21Data: Nv21Frame) {
        val now = System.currentTimeMillis()
        // abs makes a backward clock jump give a large interval, so detection still runs; with the
        // last run at 1000 and now 1200, the frame is dropped, while 1300 is processed.
        val interval = abs(now - lastDetectTime)
        if (interval < DETECT_INTERVAL) {
            return
        }
        lastDetectTime = now

        // While disabled, observers receive null points and no detection runs.
        if (!detectEnabled) {
            detectPoints.postValue(null)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            docDetector.putFrame(nv21Data)
            detectDocument()
        }
    }

    private fun schedulePostDetectTimeout() {
        if (timeoutTask != null) {
            // 已经post过没有结果，后续不用再发消息
            return
        }
        timeoutTask = timeoutRunnable
        ThreadUtils.postDelayed(timeoutRunnable, DETECT_TIMEOUT)
    }

    fun setDetectEnabled(enabled: Boolean) {
        docDetector.setEnabled(enabled)
    }

    override fun onCleared() {
        super.onCleared()
        textDetector?.release()
        textDetector = null
    }

    /**
     * Expects at least eight values as four x,y pairs. Returns the same array when scale is 1,
     * otherwise a new array truncated toward zero; for example, x=101 at scale 1.5 becomes 151.
     */
    fun scalePoints(
        intArray: IntArray,
        scale: Float,
    ): IntArray {
        if (scale == 1f) {
            return intArray
        }
        return intArrayOf(
            (intArray[0] * scale).toInt(), (intArray[1] * scale).toInt(),
            (intArray[2] * scale).toInt(), (intArray[3] * scale).toInt(),
            (intArray[4] * scale).toInt(), (intArray[5] * scale).toInt(),
            (intArray[6] * scale).toInt(), (intArray[7] * scale).toInt()
        )
    }

    fun processBitmapAsync(bitmap: Bitmap) {
        BackgroundExecutor.execute {
            DI.getComponent().onProcessBitmap()
            // Snapshots the latest corners. With none, the raw bitmap is posted as both source and
            // result, with no points and direction 0.
            val orgPs = lastDocPoints?.copyOf()
            if (orgPs == null) {
                detectResult.postValue(DetectDocumentResult(bitmap, bitmap, null, null, 0))
                return@execute
            }
            // The rectifier gets points enlarged only when the scale exceeds 1, while the posted
            // result always carries the scaled points alongside the originals.
            val ps = if (ScaleConfig.getScale() > 1f) {
                // 点集放大适配原始尺寸
                scalePoints(orgPs, ScaleConfig.getScale())
            } else {
                orgPs
            }

            val documentBitmap: Bitmap? =
                getDocRectClient().rectify(
                    bitmap,
                    ps
                )
            // Yields 0 when rectification returned null.
            val textDirection: Int = detectTextDirection(documentBitmap)
            LogUtils2.logDebug(TAG, "documentBitmap is null:${documentBitmap == null}")
            documentBitmap?.let {
                LogUtils2.logDebug(TAG, "doc result size(${it.width},${it.height})")
            }
            detectResult.postValue(
                DetectDocumentResult(
                    bitmap,
                    documentBitmap,
                    scalePoints(orgPs, ScaleConfig.getScale()),
                    orgPs,
                    textDirection
                )
            )
        }
    }

    /**
     * 以最近一次检测到的角点发送预览结果
     */
    fun postPreviewResult(bitmap: Bitmap) {
        // Posts nothing when no corners are known; no rectification happens on this path.
        val points = lastDocPoints?.copyOf()
        points?.let {
            rectifyResult.postValue(
                DetectDocumentResult(
                    bitmap,
                    null,
                    scalePoints(it, ScaleConfig.getScale()),
                    it,
                    0
                )
            )
        }
    }

    fun onPreviewFrame(nv21Data: Nv21Frame) {
        checkDocRect(nv21Data)
    }

    fun getDetectResult(): LiveData<DetectDocumentResult> {
        return detectResult
    }

    fun getDetectPoints(): LiveData<IntArray?> {
        return detectPoints
    }

    private fun getDocRectClient(): DocRectificationClient {
        return docRectificationClient
    }

    companion object {
        private const val TAG = "DocumentMainPageViewModel"
        private const val DETECT_INTERVAL: Long = 250 // ms
        private const val DETECT_TIMEOUT: Long = 1 * 1000 // 1s
    }

    /**
     * Returns 0 when the bitmap is null, the detector is absent, or detection throws.
     */
    fun detectTextDirection(bitmap: Bitmap?): Int {
        var direction = 0
        if (bitmap != null) {
            try {
                textDetector?.let { direction = it.detect(bitmap) }
                LogUtils2.logDebug(TAG, "textDirection = $direction")
            } catch (ex: Exception) {
                LogUtils2.logError(TAG, "textDirection error = $ex")
            }
        }
        return direction
    }

    fun getRectifyResult(): LiveData<DetectDocumentResult> {
        return rectifyResult
    }

    /**
     * Called through timeoutRunnable with this instance; clearing timeoutTask allows a later
     * failure to schedule a new timeout.
     */
    private fun onDetectTimeout(vm: DocumentMainPageViewModel) {
        LogUtils2.logDebug(TAG, "post detect result null")
        vm.timeoutTask = null
        vm.detectPoints.postValue(null)
    }

    private fun detectDocument() {
        val frame = docDetector.takeFrame() ?: return
        DI.getComponent().onDetectFrame()
        LogUtils2.logDebug(TAG, "checkDocRect detectDocument-start")
        val det: IntArray? =
            getDocRectClient().detectNv21(
                frame.data,
                frame.width, frame.height,
                false, false
            )
        // Corners are cleared before the result is checked, so after a failure processBitmapAsync
        // and postPreviewResult see no stale points.
        cachedFrame = null
        lastDocPoints = null
        if (det == null) {
            schedulePostDetectTimeout()
            LogUtils2.logDebug(TAG, "detectDocument result=null!")
        } else {
            // A zero in the first x or y coordinate is treated as no document.
            if (det[0] == 0 || det[1] == 0) {
                schedulePostDetectTimeout()
            } else {
                // detect succeed
                timeoutTask = null
                // Cancels the pending timeout so a null is not posted after a valid result.
                ThreadUtils.removeCallbacks(timeoutRunnable)
                copyFrameToCache(frame)
                lastDocPoints = det
                val pointsOnPreView: IntArray =
                    scalePoints(det, ScaleConfig.getScale())
                // The unscaled det stays in lastDocPoints for rectifying full-size bitmaps, while
                // observers receive the preview-scaled copy.
                detectPoints.postValue(pointsOnPreView)
            }
            LogUtils2.logDebug(TAG, "detectDocument result=${det.contentToString()}")
        }
    }

    /**
     * 文档图像矫正
     */
    suspend fun rectifyBitmap(srcBitmap: Bitmap): Pair<IntArray?, Bitmap> =
        withContext(Dispatchers.IO) {
            // 文档矫正
            val points: IntArray? =
                getDocRectClient()
                    .detectBitmap(
                        srcBitmap,
                        Rotate.R_O
                    )
            // When corners are found, the bitmap is rectified with them, and the source is
            // returned if rectification yields null.
            return@withContext points?.let {
                val rectified: Bitmap? = getDocRectClient().rectify(srcBitmap, it)
                Pair(points, rectified ?: srcBitmap)
            } ?: run {
                LogUtils2.logWarn(TAG, "rectifyBitmap - docDetectPoint null")
                // Without corners, rectifyWithoutPoints is tried, falling back to the source
                // bitmap with null points.
                val rotated: Bitmap? = getDocRectClient().rectifyWithoutPoints(srcBitmap)
                Pair(null, rotated ?: srcBitmap)
            }
        }
}
