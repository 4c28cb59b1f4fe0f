/*
 * Runs barcode scanning on camera preview frames and on album images, and publishes results
 * through three ResultLiveData streams that callers subscribe to on the main thread. Preview
 * frames enter through onPreviewFrame, which filters them by time, by a busy flag and by a
 * histogram similarity check before handing them to ScanEngine. The decode callback either posts a
 * displayable result or steers camera zoom and focus toward a code that is too small to read. Zoom
 * steering keeps state across frames (last zoom hint, last rect, zoomValid) and also uses sensor
 * motion from CameraHelper and a manual-zoom cooldown. Once a result is posted or handed off,
 * isSkipScan stops all frame handling until setSkipScan(false) clears it.
 */
package com.coloros.ocrscanner.camera.component

import android.app.Activity
import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.oplus.scanner.common.utils.ApplicationHolder
import com.coloros.ocrscanner.camera.CameraHelper
import com.coloros.ocrscanner.camera.CameraManager
import com.coloros.ocrscanner.core.AppExecutors
import com.coloros.ocrscanner.repository.barcode.BarCodeActionHandler
import com.coloros.ocrscanner.repository.barcode.BarCodeResult
import com.coloros.ocrscanner.utils.BitmapUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.utils.ResultLiveData
import com.coloros.ocrscanner.utils.StatisticsUtils
import com.coloros.ocrscanner.utils.ZoomUtils
import com.oplus.scanengine.sdk.CallBack
import com.oplus.scanengine.sdk.QBarScanResult
import com.oplus.zxing.BarcodeFormat
import scanengine.ScanEngine

/**
 * The host lifecycle is observed only to track cameraResumed. That flag starts false, so the owner
 * must register this class as an observer before any frame is processed.
 */
class BarcodeViewModel : ViewModel(), LifecycleObserver {

    /**
     * Timestamp of the last frame that passed the 300 ms gate. It is compared with abs(), so a
     * backward clock jump still lets frames through once the gap exceeds the interval.
     */
    private var lastDetectTime = 0L
    private var detectResult: ResultLiveData<HashMap<String, Any>> = ResultLiveData()
    /**
     * False while a decodeFrame call is outstanding. Both decode callbacks set it back to true, so
     * no new frame is sent while a decode is in flight.
     */
    private var detectReady = true
    private var isSkipScan: Boolean = false
    private var barcodeResult: ResultLiveData<BarCodeResult> = ResultLiveData()
    private var previewResult: ResultLiveData<HashMap<String, Any>> = ResultLiveData()

    /**
     * Private code types get the area-based zoom of applyZoomForResult. They also do not turn on
     * histogram checks when a decode has nothing to show.
     */
    private var supportCodeList: ArrayList<BarcodeFormat> = arrayListOf(
        BarcodeFormat.PRIVATE_CODE_WX,
        BarcodeFormat.PRIVATE_CODE_ALIPAY,
        BarcodeFormat.PRIVATE_CODE_TB,
        BarcodeFormat.PRIVATE_CODE_DY
    )

    /**
     * Read both before decoding and again inside the decode callback, so a pause that lands during
     * a decode drops that result.
     */
    @Volatile
    private var cameraResumed = false

    private val mHandler = Handler(Looper.getMainLooper())
    private var cameraHelper: CameraHelper? = null
    /**
     * Histogram of the last compared frame. It is used only while checkPreviewChange is true and
     * is cleared otherwise, so a stale frame is never compared after checks resume.
     */
    private var mLastHistogram: IntArray? = null
    /**
     * Set after a failed decode or after an unshowable non-private result, and cleared after other
     * successful decodes. Frames that look like the last one are therefore skipped only while
     * nothing useful is being found.
     */
    private var checkPreviewChange = false

    /**
     * True once auto zoom has been applied in this session. It enables isZoomStable and the extra
     * refocus, and postScanResult resets it together with the other zoom tracking fields.
     */
    private var zoomValid = false
    private var mLastRect: Rect = Rect(0, 0, 0, 0)
    private var mLastRectWidth: Int = 0
    private var mLastRectHeight: Int = 0
    private var mLastZoomValue: Int = 0

    /**
     * Set by setManualZoomTime; canAutoZoom blocks automatic zoom for 3000 ms after it.
     */
    private var manualZoomTime = 0L
    /**
     * Driven by CameraStateListener and reset to false on start and stop. Until onStatic arrives,
     * shouldUpdateRect treats the device as moving.
     */
    private var sensorStatic = false

    /**
     * Splits the frame bytes into 100 equal chunks and sums each chunk as signed bytes; bytes past
     * 100 * step are ignored. Example: 1000 bytes give step 10, so bin 3 sums data[30] through
     * data[39]. With fewer than 100 bytes, step is 0 and every bin is 0.
     */
    private fun convertToHistogram(data: ByteArray): IntArray {
        val step = data.size / 100
        val histogram = IntArray(100)
        for (i in 0..99) {
            var value = 0
            for (j in i * step until (i + 1) * step) {
                value += (data[j]).toInt()
            }
            histogram[i] = value
        }
        return histogram
    }

    /**
     * Counts the bins whose old-to-new ratio lies within 0.9 to 1.1 and divides by the bin count;
     * a null previous histogram gives 0, so that frame is decoded. Example: 70 matching bins out
     * of 100 give 0.7. A zero new bin yields an infinite or NaN ratio, which is not counted.
     */
    private fun checkSimilarity(_lastHistogram: IntArray?, histogram: IntArray): Float {
        if (_lastHistogram == null) {
            return 0.0f
        }
        var count = 0
        for (i in histogram.indices) {
            val ratio = _lastHistogram[i] * 1.0f / histogram[i]
            if (0.9 <= ratio && ratio <= 1.1) {
                ++count
            }
        }
        val similarity = 1.0f * count / (_lastHistogram.size * 1.0f)
        LogUtils.debug(TAG, "Similarity ：$similarity")
        return similarity
    }

    /**
     * Picks a zoom from the code's pixel area: under 30000 it sets maxZoom / 1.3, under 40000
     * maxZoom / 1.6, and under 50000 maxZoom / 2. Example: area 35000 with max 24 sets 15. The
     * zoom is set outright, not added to the current one. It returns true only when zoom was
     * changed, and the caller then stops handling that frame.
     */
    private fun applyZoomForResult(qBarScanResult: QBarScanResult, param: Camera): Boolean {
        val size = qBarScanResult.mRect.width() * qBarScanResult.mRect.height()
        val algorithmWidth = 1080
        val algorithmHeight = 1440
        val maxZoomValue = ZoomUtils.calculateMaxZoom(
            qBarScanResult.mRect,
            algorithmWidth,
            algorithmHeight
        )
        Log.d(
            "barcode_process",
            "type=" + qBarScanResult.mScanType + ",size=" + size + ",maxZoom=" + maxZoomValue
        )
        val cameraParam = param.parameters
        when {
            size < 30000 -> {
                cameraParam.zoom = ((maxZoomValue / 1.3)).toInt()
                param.setParameters(cameraParam)
                return true
            }

            size < 40000 -> {
                cameraParam.zoom = ((maxZoomValue / 1.6)).toInt()
                param.setParameters(cameraParam)
                return true
            }

            size < 50000 -> {
                cameraParam.zoom = maxZoomValue / 2
                param.setParameters(cameraParam)
                return true
            }
        }
        return false
    }

    /**
     * Clears all zoom tracking and disables ZoomController so the next session starts fresh. It
     * then publishes the results and raw frame under the same two keys scanAlbumPicture uses, and
     * finally sets isSkipScan so later frames are ignored.
     */
    private fun postScanResult(
        qBarScanResults: Array<QBarScanResult>,
        data: ByteArray
    ) {
        zoomValid = false
        mLastZoomValue = 0
        mLastRect = Rect(0, 0, 0, 0)
        mLastRectWidth = 0
        mLastRectHeight = 0
        ZoomController.setEnabled(false)

        val result = hashMapOf<String, Any>()
        result["barcode_result_data"] = qBarScanResults
        result["barcode_preview_data"] = data
        detectResult.postValue(result)
        isSkipScan = true
    }

    /**
     * Example: after setManualZoomTime(t), a call at t + 2500 returns false and a call at t + 3000
     * returns true.
     */
    fun canAutoZoom(): Boolean {
        if (System.currentTimeMillis() - manualZoomTime < 3000) {
            Log.d("barcode_process", "user zoomed manually, don't auto zoom in 3s")
            return false
        }
        return true
    }

    fun getManualZoomTime(): Long {
        return manualZoomTime
    }

    /**
     * Toggles zoom: from 0 it jumps to zoomValue, and from any positive zoom it goes back to 0.
     * openCamera must be non-null, or the !! throws.
     */
    fun initZoom(cameraManager: CameraManager) {
        val openCamera = cameraManager.openCamera
        if (openCamera!!.camera == null) return
        val camera = openCamera.camera
        val parameters = camera.parameters
        val supportZoomRatios = parameters.zoomRatios
        val maxZoom = parameters.maxZoom
        LogUtils.info(TAG, "current param.zoom " + parameters.zoom)
        LogUtils.info(TAG, "maxZoom $maxZoom")
        // zoomRatios are in hundredths, so 600 is the first ratio of at least 6x, and its index is
        // the zoom value. Without one, maxZoom is used.
        val zoomValue = supportZoomRatios.indexOfFirst { it >= 600 }.let { if (it >= 0) it else maxZoom }
        LogUtils.info(TAG, "zoomValue $zoomValue")
        if (parameters.zoom == 0) {
            parameters.zoom = zoomValue
            camera.parameters = parameters
        } else if (parameters.zoom > 0) {
            parameters.zoom = 0
            camera.parameters = parameters
        }
    }

    /**
     * Moves each edge away from a center point, built from half the preview dimensions, by the
     * zoomRatio factor. Example: zoom 10 gives 1.9, so an edge 100 px right of the center ends up
     * 190 px right of it.
     */
    private fun scaleRectByZoom(rect: Rect, zoom: Int, previewWidth: Int, previewHeight: Int): Rect {
        val scale: Float = zoomRatio(zoom)
        val centerX: Int = previewHeight / 2
        val centerY: Int = previewWidth / 2
        val left: Int = (scale * (rect.left - centerX)).toInt() + centerX
        val right: Int = (scale * (rect.right - centerX)).toInt() + centerX
        return Rect(left, (scale * (rect.top - centerY)).toInt() + centerY, right, (scale * (rect.bottom - centerY)).toInt() + centerY)
    }

    /**
     * The first division is integer division. Example: zoom 10 gives 8990 / 99 = 90, then (90 +
     * 100) / 100 = 1.9. Results at or below 1.0, including those from negative zoom, become 1.0.
     */
    private fun zoomRatio(zoom: Int): Float {
        val ratio = (((zoom * 899) / 99 + 100.0) / 100.0f).toFloat()
        return if (ratio > 1.0) {
            ratio
        } else {
            1.0f
        }
    }

    /**
     * Hands one result to ScanEngine with a cancel listener that clears isSkipScan, then sets
     * isSkipScan itself. Preview scanning therefore pauses until the engine cancels or a caller
     * clears the flag. A null result returns before anything is set.
     */
    @JvmOverloads
    fun handleCodeResult(context: Activity, qBarScanResult: QBarScanResult?, downloadListener: BarCodeActionHandler.BarCodeFinishListener? = null) {
        LogUtils.debug(TAG, "ready to handleCodeResult")
        val downloadCallback: BarCodeActionHandler.BarCodeCancelListener = object : BarCodeActionHandler.BarCodeCancelListener {
            override fun onCancel() {
                LogUtils.debug(TAG, "handleCodeResult DownloadCallback onCancel")
                setSkipScan(false)
            }
        }

        if (qBarScanResult == null) {
            LogUtils.debug(TAG, "handleCodeResult, result = null")
            return
        }

        ScanEngine.getInstance().source = "1"
        ScanEngine.getInstance().handleResult(context, qBarScanResult, downloadListener, downloadCallback)

        isSkipScan = true
    }

    fun onPreviewFrame(data: ByteArray, param: Camera) {
        if (isSkipScan) {
            LogUtils.debug("barcode_process", "no need to handlePreviewFrame, for isSkipScan is true")
            return
        }
        LogUtils.debug("barcode_process", "onPreviewFrame decode start")
        if (!cameraResumed) return
        val curDetectTime = System.currentTimeMillis()
        // Passes only when more than 300 ms have elapsed since the last accepted frame and no
        // decode is in flight. Rejected frames do not update lastDetectTime.
        if (Math.abs(curDetectTime - lastDetectTime) > DETECT_INTERVAL_MS && detectReady) {
            lastDetectTime = curDetectTime
            if (checkPreviewChange) {
                val histogram = convertToHistogram(data)
                val similarity = checkSimilarity(mLastHistogram, histogram)
                mLastHistogram = histogram
                // Above 65 percent the frame counts as unchanged and is not decoded.
                // lastDetectTime was already updated, so the next attempt waits another full
                // interval.
                if (similarity > 0.65) {
                    LogUtils.debug("barcode_process", "Similarity is above 65%")
                    return
                }
            } else {
                mLastHistogram = null
            }
            LogUtils.debug("barcode_process", "start detect")
            detectReady = false
            ScanEngine.getInstance().decodeFrame(data, param, object : CallBack {
                override fun onFailed() {
                    detectReady = true
                    checkPreviewChange = true
                    LogUtils.debug("barcode_process", "handlePreviewFrame onFailed")
                }

                override fun onSuccess(results: Array<QBarScanResult>) {
                    logScanStats(results, "1")
                    detectReady = true
                    // Only the first result drives zoom. An empty array returns here, after stats
                    // were logged and detectReady was restored.
                    var qBarScanResult = results.firstOrNull() ?: return
                    LogUtils.debug("barcode_process", "param.zoom " + param.parameters.zoom)
                    // For private code types, a successful area-based zoom ends handling of this
                    // frame without posting results or calling onResultsDetected.
                    if (qBarScanResult.isFromCamera
                        && supportCodeList.contains(qBarScanResult.mScanType) && applyZoomForResult(qBarScanResult, param)) {
                        return
                    }
                    checkPreviewChange = false
                    if (!cameraResumed) {
                        return
                    }
                    if (!isSkipScan) {
                        Log.d("barcode_process", "handlePreviewFrame onSuccess")
                        if (results.isEmpty()) {
                            return
                        }
                        val qBarScanNoneResults = ArrayList<QBarScanResult>()
                        qBarScanNoneResults.addAll(results)
                        Log.d("barcode_process", "first qBarScanResult = $qBarScanResult")
                        Log.d("barcode_process", "all qBarScanNoneResults = $qBarScanNoneResults")
                        // A displayable first result ends the session through postScanResult.
                        // Otherwise the branch below steers zoom toward the code.
                        if (qBarScanResult.mShowResult.isNotEmpty()) {
                            postScanResult(results, data)
                        } else if (qBarScanResult.mShowResult.isEmpty()) {
                            if (!supportCodeList.contains(qBarScanResult.mScanType)) {
                                checkPreviewChange = true
                            }
                            // A small zoom hint on the first result falls back to the second result
                            if (qBarScanResult.mMaxZoomValue in 0..4) {
                                if (results.size >= 2) {
                                    qBarScanResult = results[1]
                                }
                            }

                            val parameters = param.parameters
                            val previewWidth = qBarScanResult.width
                            val previewHeight = qBarScanResult.height

                            Log.d("barcode_process", "qBarScanNoneResults after add zoom = $qBarScanNoneResults")
                            Log.d("barcode_process", "qBarScanResult.mMaxZoomValue = ${qBarScanResult.mMaxZoomValue}")
                            val currentZoomVale = qBarScanResult.mMaxZoomValue
                            val currentRect = qBarScanResult.mRect
                            Log.d("barcode_process", "currentZoomVale = $currentZoomVale, mLastZoomValue = $mLastZoomValue")

                            // The engine's zoom hint passes three filters, each of which can zero
                            // it: stability against the last applied hint, the motion and rect
                            // check, then zoomStep. Example: with camera zoom 10 and hint 20,
                            // suppose the hint is not stable and shouldUpdateRect is false.
                            // zoomStep turns 20 into 15, so zoom becomes min(25, maxZoom).
                            if (qBarScanResult.mMaxZoomValue > 0) {
                                // After an earlier auto zoom, this refocuses on the rect before
                                // deciding on any further zoom.
                                if (zoomValid && ZoomController.isAvailable()) {
                                    focusOnRect(previewWidth, previewHeight, currentRect, currentZoomVale, param)
                                }

                                val zoomValueAfterFrameCheck = if (isZoomStable(currentZoomVale)) 0 else currentZoomVale
                                Log.d("barcode_process", "zoom value after two frame check = $zoomValueAfterFrameCheck")

                                val zoomValueAfterCameraSensorCheck = if (shouldUpdateRect(currentRect, currentZoomVale)) 0 else zoomValueAfterFrameCheck
                                Log.d("barcode_process", "zoom value after camera static check = $zoomValueAfterCameraSensorCheck")

                                val zoomValueAfterStepCheck = zoomStep(zoomValueAfterCameraSensorCheck)
                                Log.d("barcode_process", "zoom value after step check = $zoomValueAfterStepCheck")

                                if (zoomValueAfterStepCheck != 0) {
                                    if (canAutoZoom()){
                                        zoomValid = true
                                        // The stepped value is added to the current zoom and
                                        // capped at maxZoom. The raw hint is kept for the next
                                        // isZoomStable and shouldUpdateRect comparisons.
                                        parameters.zoom = minOf(parameters.zoom + zoomValueAfterStepCheck, parameters.maxZoom)
                                        mLastZoomValue = currentZoomVale
                                        Log.d("barcode_process", "current time can zoom! value = ${parameters.zoom}")
                                        param.parameters = parameters

                                        focusOnRect(previewWidth, previewHeight, currentRect, currentZoomVale, param)
                                    } else {
                                        // During the manual-zoom cooldown the remembered hint is
                                        // dropped, so the next comparisons use 0.
                                        mLastZoomValue = 0
                                    }
                                }
                            }
                        }
                        // Called for every success that gets past the early returns, whether or
                        // not postScanResult ran.
                        onResultsDetected(qBarScanNoneResults.toTypedArray())
                    }
                }
            })
        } else {
            LogUtils.debug("barcode_process", "is during detect, or frame is in 300ms, need return")
        }
    }

    /**
     * Returns true, which makes the caller discard the hint, when the device is not static, or
     * when the zoom and area ratios lie within 10 percent while both half-size ratios do not. In
     * either case the current rect becomes mLastRect. Example: identical 200 by 200 rects with
     * hints 10 and 10 give z = 1, w = 1 and x = y = 200 / 2 / 200 / 2 = 0.25, so it returns true.
     * With mLastZoomValue 0, z is 0 and the result is false.
     */
    fun shouldUpdateRect(currentRect: Rect, currentZoomVale: Int): Boolean {
        Log.d("barcode_process", "accelerate sensor state is : $sensorStatic")
        if (!sensorStatic) {
            return true
        }
        val w = mLastRect.width().toDouble() *
                mLastRect.height() /
                (currentRect.width() * currentRect.height())
        val z = mLastZoomValue.toDouble() / currentZoomVale
        val x = (mLastRect.right - mLastRect.left).toDouble() / 2 / (currentRect.right - currentRect.left) / 2
        val y = (mLastRect.bottom - mLastRect.top).toDouble() / 2 / (currentRect.bottom - currentRect.top) / 2
        // Compares the zoom and area ratios and the half-size ratios with the last detected rect
        if (z in 0.90..1.10 && w in 0.90..1.10 && x !in 0.90..1.10 && y !in 0.90..1.10) {
            mLastRect = currentRect
            mLastRectWidth = currentRect.width()
            mLastRectHeight = currentRect.height()
            return true
        }
        Log.d("barcode_process", "currentZoomVale = $currentZoomVale, mLastZoomValue = $mLastZoomValue")
        Log.d(
            "barcode_process",
            "currentRect = (" + currentRect.left + "," + currentRect.top + "  " + currentRect.right + "," +
                currentRect.bottom + "), mLastRect(" + mLastRect.left + "," + mLastRect.top + "  " +
                mLastRect.right + "," + mLastRect.bottom + ")"
        )
        mLastRect = currentRect
        mLastRectWidth = currentRect.width()
        mLastRectHeight = currentRect.height()
        return false
    }

    /**
     * Reports one event per decode with the result count, the type codes joined as a string, and
     * the source tag. Example: a QR code plus an EAN-13 give type "12".
     */
    private fun logScanStats(
        qBarScanResults: Array<QBarScanResult>,
        source: String
    ) {
        val statMap = HashMap<String, String>()
        var type = ""
        for (qbarScanResult in qBarScanResults) {
            type += getBarcodeTypeCode(qbarScanResult)
        }
        statMap["count"] = qBarScanResults.size.toString()
        statMap["type"] = type
        statMap["from"] = source
        StatisticsUtils.reportEvent(ApplicationHolder.getApplication(), statMap)
    }

    /**
     * Maps the rect through scaleRectByZoom and passes its center, along with the preview size, to
     * ZoomController.focusOnPoint.
     */
    fun focusOnRect(previewWidth: Int, previewHeight: Int, currentRect: Rect, currentZoomVale: Int, param: Camera) {
        val rect = scaleRectByZoom(currentRect, currentZoomVale, previewWidth, previewHeight)
        val centerX: Int = rect.left + (rect.right - rect.left) / 2
        val centerY: Int = rect.top + (rect.bottom - rect.top) / 2
        Log.d("barcode_process", "picture size from algorithm：($previewWidth,$previewHeight)")
        Log.d("barcode_process", "currentZoomVale：$currentZoomVale, zoom times of rect：${zoomRatio(currentZoomVale)}")
        Log.d("barcode_process", "last Rect =$mLastRect, possible Rect =($rect), possible center point =($centerX, $centerY)")
        ZoomController.focusOnPoint(Point(centerX, centerY), param, previewWidth, previewHeight)
    }

    /**
     * CameraStateListener is registered before open so that motion callbacks update sensorStatic.
     * isSkipScan is left unchanged here.
     */
    fun startCamera(context: Context) {
        cameraHelper = CameraHelper(context.applicationContext)
        cameraHelper!!.setStateCallback(CameraStateListener())
        cameraHelper!!.open()
        sensorStatic = false
    }

    /**
     * Also sets isSkipScan, so frames arriving after stop are ignored until setSkipScan(false).
     */
    fun stopCamera() {
        cameraHelper?.stop()
        sensorStatic = false
        isSkipScan = true
    }

    fun isSkipScan(): Boolean {
        return isSkipScan
    }

    fun setSkipScan(skip: Boolean) {
        isSkipScan = skip
    }

    /**
     * Maps x and y with v * 2000 - 1000 into the -1000 to 1000 range that Camera.Area uses. The
     * rect runs from that point minus r * 1000 up to the point itself, is clamped to that range
     * and gets weight 800. Example: x = 1, y = 1, r = 0 give a zero-size rect at (1000, 1000).
     */
    fun buildFocusArea(x: Int, y: Int, r: Int): Camera.Area {
        val focusRectSize: Int = (r * 1000.0f).toInt()
        val left: Int = (x * 2000.0f - 1000.0f).toInt() - focusRectSize
        val top: Int = (y * 2000.0f - 1000.0f).toInt() - focusRectSize
        val rect = Rect()
        rect.left = Math.max(left, -1000)
        rect.top = Math.max(top, -1000)
        rect.right = Math.min(left + focusRectSize, 1000)
        rect.bottom = Math.min(top + focusRectSize, 1000)
        return Camera.Area(rect, 800)
    }

    /**
     * Like scaleRectByZoom, but it uses a Matrix scaled about (previewWidth / 2, previewHeight /
     * 2) with float division. For zoom 10 the factor is about 1.908 here versus 1.9 there.
     */
    fun mapRectByZoom(rect: Rect, zoom: Int, previewWidth: Int, previewHeight: Int): Rect {
        val srcPoints = floatArrayOf(1.0f * rect.left, 1.0f * rect.top, 1.0f * rect.right, 1.0f * rect.bottom)
        val max = (zoom * 899.0f / 99 + 100.0f) / 100.0f
        val transform = Matrix()
        transform.setScale(max, max, previewWidth / 2.0f, previewHeight / 2.0f)
        transform.mapPoints(srcPoints)
        return Rect(srcPoints[0].toInt(), srcPoints[1].toInt(), srcPoints[2].toInt(), srcPoints[3].toInt())
    }

    /**
     * Shrinks a zoom hint so auto zoom advances in partial steps. Examples: 20 gives 15, 10 gives
     * 6, 5 gives 2, and anything below 4 gives 0, which suppresses zooming.
     */
    fun zoomStep(zoom: Int): Int {
        return when {
            zoom >= 15 -> {
                (zoom / 1.3).toInt()
            }

            zoom >= 8 -> {
                (zoom / 1.6).toInt()
            }

            zoom >= 4 -> {
                zoom / 2
            }

            else -> {
                0
            }
        }
    }

    fun onResultsDetected(qBarScanResults: Array<QBarScanResult>) {

    }

    /**
     * Decodes the image on an executor with a 960 by 960 request, then passes it to ScanEngine. A
     * null bitmap, a failed decode, or results with no displayable text post null to
     * barcodeResult. Displayable results go to detectResult in the same map shape as live frames,
     * with the bitmap in place of frame bytes. isSkipScan is not touched.
     */
    fun scanAlbumPicture(filePath: String) {
        AppExecutors.getInstance().execute {
            val data = BitmapUtils.decodeSampledBitmap(filePath, 960, 960)
            if (data == null) {
                barcodeResult.postValue(null)
                LogUtils.debug(TAG,"scanUri ->  data == null")
            } else {
                LogUtils.debug(TAG, "scanUri from album")
                ScanEngine.getInstance().decodeBitmap(null, data, data.width, data.height, false,
                    object : CallBack {
                        override fun onFailed() {
                            LogUtils.debug("barcode_process", "handlePic onFailed")
                            barcodeResult.postValue(null)
                        }

                        override fun onSuccess(results: Array<QBarScanResult>) {
                            logScanStats(results, "2")
                            LogUtils.debug("barcode_process", "handlePic success")
                            val list = ArrayList<QBarScanResult>()
                            for (result in results) {
                                if (result.mShowResult.isNotEmpty()) {
                                    list.add(result)
                                }
                            }
                            if (list.size == 0) {
                                barcodeResult.postValue(null)
                            } else {
                                val result = HashMap<String, Any>()
                                result["barcode_result_data"] = list.toTypedArray()
                                result["barcode_preview_data"] = data
                                detectResult.postValue(result)
                            }
                        }

                    }
                )
            }
            LogUtils.debug(TAG,"scanUri")
        }
    }

    /**
     * Registration is posted to the main looper because LiveData.observe must run on the main
     * thread. A null owner or observer is ignored.
     */
    fun observeDetectResult(
        lifecycleOwner: FragmentActivity?,
        observer: Observer<HashMap<String, Any>>?
    ) {
        if (lifecycleOwner == null || observer == null) {
            return
        }
        mHandler.post { detectResult.observe(lifecycleOwner, observer) }
    }

    /**
     * Same posting and null handling as observeDetectResult, applied to previewResult.
     */
    fun observePreviewResult(
        lifecycleOwner: FragmentActivity?,
        observer: Observer<HashMap<String, Any>>?
    ) {
        if (lifecycleOwner == null || observer == null) {
            return
        }
        mHandler.post { previewResult.observe(lifecycleOwner, observer) }
    }

    /**
     * Same posting and null handling as observeDetectResult, applied to barcodeResult.
     */
    fun observeBarcodeResult(
        lifecycleOwner: FragmentActivity?,
        observer: Observer<BarCodeResult>?
    ) {
        if (lifecycleOwner == null || observer == null) {
            return
        }
        mHandler.post { barcodeResult.observe(lifecycleOwner, observer) }
    }

    fun setManualZoomTime(currentTime: Long) {
        manualZoomTime = currentTime
    }

    /**
     * Clears the helper after releasing it, so a second call does nothing.
     */
    fun release() {
        cameraHelper?.let {
            it.release()
            cameraHelper = null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onCameraResume(){
        cameraResumed = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onCameraPause(){
        cameraResumed = false
    }

    /**
     * Returns false before any auto zoom. The first band that matches wins. Example: hint 20 after
     * 17 differs by 3, within 4 for hints above 15, so it is stable and the caller zeroes it. Hint
     * 30 after 18 differs by 12, within 15, so it is stable too. A hint of 3 or less is never
     * stable.
     */
    fun isZoomStable(currentZoomVale: Int): Boolean {
        return if (!zoomValid) {
            false
        } else {
            (currentZoomVale > 24 && Math.abs(currentZoomVale - mLastZoomValue) <= currentZoomVale / 2) ||
                (currentZoomVale > 15 && Math.abs(currentZoomVale - mLastZoomValue) <= 4) ||
                (currentZoomVale > 8 && Math.abs(currentZoomVale - mLastZoomValue) <= 3) ||
                (currentZoomVale > 3 && Math.abs(currentZoomVale - mLastZoomValue) <= 1)
        }
    }

    /**
     * Receives motion state from CameraHelper; onStatic logs only when the state changes from
     * moving.
     */
    inner class CameraStateListener : CameraHelper.CameraStateCallback {
        override fun onStatic() {
            if (!sensorStatic) {
                Log.d(TAG, "onStatic")
                sensorStatic = true
            }
        }

        override fun onMoving() {
            Log.d(TAG, "onMoving")
            sensorStatic = false
        }
    }

    companion object {
        const val TAG = "BarcodeViewModel"

        const val DETECT_INTERVAL_MS = 300L

        const val ZOOM_STEP_9 = 9.0
        const val ZOOM_STEP_10 = 10.0
        const val ZOOM_STEP_11 = 11.0

        /**
         * Groups types for statistics: 1 for QR, MaxiCode and Data Matrix; 2 for the linear
         * formats; 3 for the private types; and 0 for anything else.
         */
        fun getBarcodeTypeCode(qBarScanResult: QBarScanResult): Int {
            return when (qBarScanResult.mScanType) {
                BarcodeFormat.QR_CODE,
                BarcodeFormat.MAXICODE,
                BarcodeFormat.DATA_MATRIX -> {
                    1
                }
                BarcodeFormat.CODABAR,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.ITF,
                BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED -> {
                    2
                }
                BarcodeFormat.PRIVATE_CODE_ALIPAY,
                BarcodeFormat.PRIVATE_CODE_WX,
                BarcodeFormat.PRIVATE_CODE_TB,
                BarcodeFormat.PRIVATE_CODE_DY -> {
                    3
                }
                else -> {
                    0
                }
            }
        }
    }
}
