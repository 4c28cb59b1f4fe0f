/*
 * Runs a text-detection pipeline over camera frames. processFrame throttles each frame, copies it
 * into a per-stage byte buffer, and hands it to one of three HandlerThreads: pre-classification
 * (does the frame hold text), OCR, or focus tracking. OCR results, filtered by the clip rect and
 * the ignore regions, are fed back into the tracking engine. The tracker thread combines the
 * tracking output with the focus point and remembered boxes to choose a focus region, which it
 * reports through ResultCallback. Busy flags, timestamps, the pending FrameInfo and the buffers
 * are shared between the caller thread and the workers; initialize must come before recognizeText
 * or recognizeBitmap.
 */
package com.oplus.imageengine.engine

import app.focus.FocusClip
import app.focus.FocusRecord
import app.focus.FocusRegions
import callback.ResultCallback
import com.oplus.imageengine.tracking.EngineSettings
import com.oplus.imageengine.tracking.FrameInfo
import com.oplus.imageengine.tracking.ProcessCallback2
import com.oplus.imageengine.tracking.TrackUpdate
import com.oplus.imageengine.tracking.TrackingEngine
import com.oplus.imageengine.tracking.TrackingEngine.TrackingResult
import com.oplus.imageengine.tracking.TrackingState
import cvutils.CvUtils
import ocr.wrap.FrameSize
import ocr.wrap.OcrResultWrap
import org.opencv.core.Point
import org.opencv.core.RotatedRect
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.Image
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.oplus.rensalia.ocr.result.OCRItem
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.imageengine.tracking.TrackingJNI
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.core.data.ScannerState
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds all pipeline state for one scanning session. config supplies the frame interval, the
 * performance and classify levels, the clip type and the OCR settings, and it is read again on
 * every frame.
 */
open class SuperTextEngine(
    private var config: DynamicConfig
) {
    /**
     * Runs once, when the class is first loaded, so the native tracking library and OpenCV are
     * loaded before any instance calls TrackingJNI or creates org.opencv types.
     */
    companion object {
        init {
            // The tracking engine is the stand-in in stubs/ (its native library isn't here), and
            // OpenCV's native library comes with the served OpenCV jar.
            if (EngineSettings.useTextLibrary()) {
                TrackingJNI.loadLibrary("image-native-lib-text")
            } else {
                TrackingJNI.loadLibrary("image-native-lib")
            }
            nu.pattern.OpenCV.loadLocally()
        }
    }

    /**
     * Selects which of the three stage buffers getBuffer fills and returns.
     */
    private enum class DataType {
        PreClassify,
        Tracker,
        Ocr
    }

    /**
     * Null until initialize and again after destroy; classify and OCR steps skip their work while
     * it is null.
     */
    private var ocrProcess: TextOcrProcess? = null
    private var trackingEngine: TrackingEngine? = null
    private val focusRegions = FocusRegions()
    /**
     * Remembers earlier focus boxes so doTracker can recover a lock after a brief loss; it is
     * reset once tracking has failed for over 1000 ms.
     */
    private var rectTracker = FocusRecord()

    private var detectThread: HandlerThread? = null
    private var detectHandler: Handler? = null
    private var trackerThread: HandlerThread? = null
    private var trackerHandler: Handler? = null
    private var classifyThread: HandlerThread? = null
    private var classifyHandler: Handler? = null

    /**
     * FrameInfo of the frame processFrame is dispatching. The stage that takes the frame clears it
     * with getAndSet(null), and later stages in the same call see null and return, so each frame
     * goes to at most one stage.
     */
    private val pendingFrame = AtomicReference<FrameInfo?>()
    /**
     * Increments only for frames that pass throttling and carry Image or ByteArray data; doTracker
     * passes it to the callback as the frame id.
     */
    private var frameCounter = 0L

    /**
     * Volatile because these flags are set on the caller thread before a post and cleared on a
     * worker thread, or the reverse.
     */
    @Volatile private var enabled = true
    @Volatile private var recognizing = false
    @Volatile private var reuseBuffers = true
    private var focusX = 0.0
    private var focusY = 0.0
    private var clipRect: Rect? = null
    @Volatile private var preClassifyEnabled = true
    @Volatile private var preClassifyAllowed = true
    @Volatile private var preClassifyBusy = false
    @Volatile private var preClassifyHasText = false
    @Volatile private var ocrBusy = false
    @Volatile private var trackerBusy = false
    /**
     * Guarded by synchronized(this) in setOcrInterval and getOcrInterval, because the tracker
     * thread writes it and processFrame reads it; it starts at 1000 ms until the first tracking
     * result.
     */
    private var ocrInterval = 1000L
    private var lastOcrTime = 0L
    private var lastPreClassifyTime = 0L
    private var lastTrackerTime = 0L
    private var lastDetectTime = 0L
    /**
     * Start of the current focus lock; keepFocus holds only while now minus this stays below
     * max(ocrIntervals[2], 60000) ms.
     */
    private var focusStartTime = 0L
    /**
     * Wall-clock time of the last frame that yielded a focus box; a gap of over 1000 ms clears all
     * focus memory in doTracker.
     */
    private var lastTrackSuccessTime = 0L

    private var lastFocusBox: RotatedRect? = null
    private var lastFocusPoint: Point? = null
    private var lastFocusArea = 0.0
    private var clipMarginX = 10
    private var clipMarginY = 10
    /**
     * -1.0 together with a null lastTrackState means there is no previous track to compare against
     * in isConsistent.
     */
    private var lastTrackScore = -1.0
    private var lastTrackState: TrackingState? = null

    /**
     * Replaced whenever a frame brings a non-empty list. After the last non-empty list, the old
     * regions are kept for 1000 ms and then dropped.
     */
    private var ignoreRegions: ArrayList<RotatedRect>? = null
    private var ignoreRegionsTime = 0L
    /**
     * Set when a callback carried a focus box. doTrackerNull sends its empty result only while
     * this is set and then clears it, so a lost focus is reported once.
     */
    private var executeNoText = false

    /**
     * One buffer per stage, so a frame copied for OCR cannot overwrite the bytes the tracker is
     * still reading.
     */
    private var preClassifyBuffer: ByteArray? = null
    private var trackerBuffer: ByteArray? = null
    private var ocrBuffer: ByteArray? = null
    private var rowBuffer: ByteArray? = null

    /**
     * Posted 2000 ms after the focus is lost. It reopens pre-classification and clears its
     * verdict, so the next frames are checked for text again before OCR or tracking resume.
     */
    private val resetPreClassifyTask =
        Runnable {
            preClassifyAllowed = true
            preClassifyHasText = false
            SuperTextLog.debug("detect_tracker", "pre classify reset")
        }

    /**
     * Maps the scanner state to the rotation passed to the native blur, track and update calls;
     * the checks run in order, so scanning wins if several states were true.
     */
    fun getRotationDegrees(): Int {
        val state = ScannerState.INSTANCE
        return when {
            state.isScanning() -> 0
            state.isIdle() -> 90
            state.isDone() -> 180
            else -> 0
        }
    }

    /**
     * Written on the sensor callback thread with a cloned array and read by getAccelMagnitude; the
     * reference is replaced, never mutated in place.
     */
    internal var sensorValues: FloatArray? = null

    /**
     * Lazily creates the tracking engine, the three worker threads and their handlers. Repeated
     * calls change nothing once all exist. A handler stays null if its looper is unavailable or
     * its constructor throws, and processFrame then returns early.
     */
    private fun ensureThreads() {
        if (trackingEngine == null) {
            trackingEngine = TrackingEngine(null)
        }
        if (detectThread == null) {
            detectThread = HandlerThread("supertext_detect_thread").also { it.start() }
        }
        if (trackerThread == null) {
            trackerThread = HandlerThread("supertext_tracker_thread").also { it.start() }
        }
        val detectLooper = detectThread!!.looper
        if (detectHandler == null && detectLooper != null) {
            detectHandler = newHandler(detectLooper)
        }
        val trackerLooper = trackerThread!!.looper
        if (trackerHandler == null && trackerLooper != null) {
            trackerHandler = newHandler(trackerLooper)
        }
        if (classifyThread == null) {
            classifyThread = HandlerThread("supertext_classify_thread").also { it.start() }
        }
        val classifyLooper = classifyThread!!.looper
        if (classifyHandler == null && classifyLooper != null) {
            classifyHandler = newHandler(classifyLooper)
        }
    }

    /**
     * An item counts as ignored when its rect overlaps any region with an intersection ratio above
     * 0.1; an exception counts as not ignored, so the item is kept.
     */
    private fun isItemInIgnoreRegions(item: OCRItem): Boolean {
        try {
            val regions = ignoreRegions
            if (regions != null && !regions.isEmpty()) {
                for (region in regions) {
                    if (CvUtils.intersectionRatio(region, CvUtils.pointsToRect(item.rect)) > 0.1) {
                        return true
                    }
                }
            }
            return false
        } catch (e: Exception) {
            SuperTextLog.error("SuperTextManager", "itemInIgnoreRegions - error: $e")
            return false
        }
    }

    /**
     * Copies one frame into the buffer for dataType. An Image is converted to NV21 through
     * convertImageToYuv, and a ByteArray is copied unchanged. Any exception, including a failed
     * cast, is logged and reported as false, and the stage is then skipped.
     */
    private fun localDispatchDataByType(
        dataType: DataType,
        data: Any?
    ): Boolean {
        try {
            if (data is Image) {
                val rect = data.cropRect
                val format = data.format
                // For a 1920x1080 crop in YUV_420_888 (12 bits per pixel) this is 1920*1080*12/8 =
                // 3,110,400 bytes, the size of a 4:2:0 frame.
                val i420DataSize = rect.width() * rect.height() * ImageFormat.getBitsPerPixel(format) / 8
                val tempBuffer = getBuffer(dataType, i420DataSize)
                // 2 selects the NV21 layout
                convertImageToYuv(tempBuffer, data, 2)
            } else {
                val dataSize = (data as ByteArray).size
                val tempBuffer = getBuffer(dataType, dataSize)
                System.arraycopy(data, 0, tempBuffer, 0, dataSize)
            }
        } catch (e: Exception) {
            SuperTextLog.error("SuperTextManager", "dispatchDataByDataType error: $e")
            return false
        }
        return true
    }

    /**
     * With empty true, the reset is posted only if none is pending, so repeated empty frames do
     * not push the deadline back; any frame with a focus cancels it. The reset therefore fires
     * after 2 s of continuous no-focus.
     */
    private fun localScheduleClassifyReset(empty: Boolean) {
        if (empty) {
            if (!classifyHandler!!.hasCallbacks(resetPreClassifyTask)) {
                classifyHandler!!.postDelayed(resetPreClassifyTask, 2000)
            }
        } else {
            classifyHandler!!.removeCallbacks(resetPreClassifyTask)
        }
    }

    /**
     * Logs only when the value changes, but assigns in every case.
     */
    private fun setOcrInterval(interval: Long) {
        synchronized(this) {
            val current = ocrInterval
            if (current != interval) {
                SuperTextLog.debug(
                    "SuperTextManager",
                    String.format("setOcrInterval - set ocr interval from %d to %d", current, interval)
                )
            }
            ocrInterval = interval
        }
    }

    // Picks a shorter OCR interval the slower the camera moves
    private fun updateOcrInterval(result: TrackingResult?) {
        // speed is the length of the velocity vector. For velocity (3, 4), speed is 5.0, which is
        // not below 5.0, so index 0 is chosen. For (1, 1), speed is about 1.41, so index 2 is
        // chosen. A null result or a velocity array whose size is not 2 leaves the interval
        // unchanged.
        if (result != null) {
            val velocity = result.velocity
            if (velocity != null && velocity.size == 2) {
                val speed = sqrt(velocity[0].pow(2.0) + velocity[1].pow(2.0))
                setOcrInterval(
                    if (speed < 1.5) {
                        EngineSettings.getOcrIntervals(config.performanceLevel)[2]
                    } else if (speed < 5.0) {
                        EngineSettings.getOcrIntervals(config.performanceLevel)[1]
                    } else {
                        EngineSettings.getOcrIntervals(config.performanceLevel)[0]
                    }
                )
                return
            }
        }
        SuperTextLog.debug("SuperTextManager", "setOcrInterval - illegal trackingResult")
    }

    /**
     * Returns true when the frame is sharp enough to use. A native score of 7.0 or less counts as
     * blurred: an empty result is scheduled after 300 ms and false is returned. An exception,
     * including a null frame, returns false without scheduling anything.
     */
    private fun checkBlur(
        data: ByteArray,
        frame: FrameInfo?,
        callback: ResultCallback?
    ): Boolean {
        try {
            // The native call takes height before width.
            if (TrackingJNI.blurDetectorByte(data, frame!!.height, frame.width, getRotationDegrees()) <= 7.0) {
                SuperTextLog.error("detect_tracker", "blur, return")
                doTrackerNull(callback, 300L)
                return false
            }
            return true
        } catch (e: Exception) {
            SuperTextLog.error("SuperTextManager", "blur failed: $e")
            return false
        }
    }

    @Volatile private var sensorRegistered = false
    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null

    /**
     * Copies each accelerometer reading into the engine; accuracy changes are ignored.
     */
    private class SensorListener(
        private val engine: SuperTextEngine
    ) : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            engine.sensorValues = event.values.clone()
        }

        override fun onAccuracyChanged(
            sensor: Sensor?,
            accuracy: Int
        ) {
        }
    }

    /**
     * Applies the clip-rect filter first and the ignore-region filter second, then feeds the
     * surviving items with the OCR buffer into the tracking engine so later track calls can follow
     * them. ocrBusy is cleared on every path, after the update, so the next OCR cannot start while
     * the buffer is still in use.
     */
    private fun onOcrResult(
        ocrResult: OCRResult?,
        frame: FrameInfo
    ) {
        var result = ocrResult
        if (result != null) {
            if (clipRect != null) {
                result = filterResult(result)
            }
            val filtered = if (ignoreRegions != null) filterResultOutsideIgnoreRegions(result) else result
            val wrap = OcrResultWrap(filtered)
            val update = TrackUpdate(frame, wrap, null)
            try {
                if (EngineSettings.isTrackerUpdateEnabled()) {
                    val data = ocrBuffer
                    if (data != null) {
                        // Runs only when tracker updates are enabled; a failure is logged and does
                        // not stop the busy flag from clearing.
                        trackingEngine!!.update(update, data, getRotationDegrees())
                    }
                }
            } catch (e: Exception) {
                SuperTextLog.debug("SuperTextManager", "updateTracker err = " + e.message)
            }
            SuperTextLog.debug("detect_tracker", "detect successful, frameNumber: " + frame.frameNumber)
        } else {
            SuperTextLog.debug("detect_tracker", "detect failed, frameNumber: " + frame.frameNumber)
        }
        ocrBusy = false
    }

    /**
     * A null frame only clears ocrBusy. Otherwise recognition runs with the OCR buffer, and
     * onOcrResult clears the flag when the result arrives.
     */
    private fun localDoOcr(frame: FrameInfo?) {
        if (frame == null) {
            ocrBusy = false
            return
        }
        SuperTextLog.debug("detect_tracker", "doOCR()")
        ocrBuffer?.let { data ->
            ocrProcess?.recognize(data, frame.width, frame.height) { result ->
                onOcrResult(result, frame)
            }
        }
    }

    /**
     * Computes the focus region for one frame on the tracker thread. It tracks the frame (or
     * builds a synthetic result), decides whether the previous lock still holds, finds the OCR
     * region around the focus point, clips it to the frame, and reports the box through the
     * callback.
     */
    private fun doTracker(
        frame: FrameInfo,
        scale: Float,
        callback: ResultCallback?
    ) {
        // More than 1000 ms without a focus box clears all focus memory, so an old box cannot lock
        // onto unrelated text.
        if (System.currentTimeMillis() - lastTrackSuccessTime > 1000L) {
            lastFocusPoint = null
            lastFocusBox = null
            lastTrackScore = -1.0
            lastTrackState = null
            rectTracker.reset()
            lastFocusArea = 0.0
        }
        SuperTextLog.debug("detect_tracker", "doTracker()")
        val trackingResult: TrackingResult? =
            try {
                if (EngineSettings.isTrackingEngineEnabled()) {
                    val data = trackerBuffer
                    // The native tracker reads trackerBuffer, which processFrame filled before
                    // posting this task.
                    if (data == null) null else trackingEngine!!.track(frame, data, getRotationDegrees())
                } else {
                    // Identity transform with one fixed empty text box
                    val homography = doubleArrayOf(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0)
                    val result = OCRResult("{\"angle\": 0, \"items\": [{\"angle\": 0, \"text\": \"\", \"rect\": [{\"x\": 340, \"y\": 520}, {\"x\": 740, \"y\": 520}, {\"x\": 740, \"y\": 920}, {\"x\": 340, \"y\": 920}], \"polygon\": [{\"x\": 340, \"y\": 520}, {\"x\": 740, \"y\": 520}, {\"x\": 740, \"y\": 920}, {\"x\": 340, \"y\": 920}], \"char_boxes\": [], \"char_boxes_rect\": [], \"item_id\": -1}]}")
                    val wrap = OcrResultWrap(result)
                    TrackingResult(0.0, 0.5, homography, wrap, doubleArrayOf(0.0, 0.0))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        val width = frame.width
        val height = frame.height
        // A focus of zero or less means none was set, so the frame centre is used; this also
        // stores the centre for later frames.
        if (focusX <= 0.0) {
            focusX = (width * 0.5f).toDouble()
        }
        if (focusY <= 0.0) {
            focusY = (height * 0.5f).toDouble()
        }
        var focusPoint = Point(focusX, focusY)
        val invisible: Boolean
        var focusBox: RotatedRect?
        var ocrWrap: OcrResultWrap?
        if (trackingResult != null && !trackingResult.isEmpty()) {
            // A focus at the frame centre is pulled towards the text centre
            if (abs(focusPoint.x - frame.width / 2.0) < 10.0 && abs(focusPoint.y - frame.height / 2.0) < 10.0) {
                // The pull is clamped to a window of 20% of the frame around the focus. On a
                // 1080-wide frame, x can move by at most 108 px.
                val center = trackingResult.ocrResult.textWeightedCenter
                if (center != null) {
                    val x = CvUtils.clamp(
                        center.x,
                        (focusPoint.x - frame.width * 0.2 / 2.0).toInt(),
                        (focusPoint.x + frame.width * 0.2 / 2.0).toInt()
                    )
                    val y = CvUtils.clamp(
                        center.y,
                        (focusPoint.y - frame.height * 0.2 / 2.0).toInt(),
                        (focusPoint.y + frame.height * 0.2 / 2.0).toInt()
                    )
                    focusPoint = Point(x.toDouble(), y.toDouble())
                }
            }
            val minSide = min(width, height).toDouble()
            val now = System.currentTimeMillis()
            val lastBox = lastFocusBox
            val lastPoint = lastFocusPoint
            // The previous box stays locked only if all of these hold. There must be a previous
            // box and point, and the lock must be younger than its time limit. The frame offset
            // must be below 20% of the short side (216 px when the short side is 1080). The
            // tracking state must be consistent. Finally, the focus must lie in the expanded old
            // box or within 2.5% of the short side (27 px) of the old point.
            val keepFocus =
                lastBox != null && lastPoint != null &&
                    now - focusStartTime < max(EngineSettings.getOcrIntervals(config.performanceLevel)[2], 60000L) &&
                    trackingResult.offset < minSide * 0.2 &&
                    trackingResult.isConsistent(lastTrackScore, lastTrackState, 0.5) &&
                    (CvUtils.isPointInExpandedRect(lastBox, focusPoint) || CvUtils.distance(lastPoint, focusPoint) < minSide * 0.025)
            var recovered = false
            if (!keepFocus) {
                // When the lock is lost, the remembered positions are searched for a box near the
                // focus point; a match restores the lock.
                val recordedBox = rectTracker.matchMemoryPosition(focusPoint, now)
                if (recordedBox != null) {
                    lastFocusBox = recordedBox.clone()
                    recovered = true
                }
            }
            val locked = keepFocus || recovered
            if (!locked) {
                // A new lock restarts the timer that keepFocus checks.
                focusStartTime = now
            }
            // Warps the last box into the current frame with the homography; when the warp yields
            // null, the unwarped last box is used.
            val transformedBox = CvUtils.perspectiveWarpRect(lastFocusBox, trackingResult.homography, trackingResult.confidence)
            ocrWrap = focusRegions.getFocusRegion(
                trackingResult.ocrResult,
                focusPoint,
                transformedBox ?: lastFocusBox,
                locked,
                locked,
                35000.0,
                5000.0
            )
            // A second search is run if the first found nothing, or if the new box area differs
            // from the old by more than 25%. For example, areas 1000 and 700 give 700 < 750, so
            // the search is retried. The retry uses the unwarped last box and passes false as the
            // second lock flag.
            var retry = ocrWrap == null
            if (!retry && transformedBox != null && lastFocusBox != null) {
                val box = ocrWrap!!.getBoundingRectWithAngle(focusPoint, 0.05)
                retry =
                    if (box != null) {
                        val area = box.size.area()
                        val lastArea = lastFocusBox!!.size.area()
                        min(area, lastArea) < max(area, lastArea) * 0.75
                    } else {
                        true
                    }
            }
            if (retry) {
                ocrWrap = focusRegions.getFocusRegion(
                    trackingResult.ocrResult,
                    focusPoint,
                    lastFocusBox,
                    locked,
                    false,
                    35000.0,
                    5000.0
                )
            }
            focusBox = ocrWrap?.getBoundingRectWithAngle(focusPoint, 0.05)
            invisible =
                try {
                    // The box is hidden only when it is both too small for its line count and not
                    // within 0.9 of the last area. A focus that moved over 50 px is judged with
                    // the looser size thresholds, and an exception leaves the box visible.
                    val moved = CvUtils.distance(focusPoint, lastFocusPoint) > 50.0
                    val largeEnough = isFocusLargeEnough(focusBox, ocrWrap?.itemCount ?: 0, (width * height).toDouble(), !moved)
                    val sameArea = CvUtils.isRatioWithin(focusBox, lastFocusArea, 0.9)
                    !largeEnough && !sameArea
                } catch (e: Exception) {
                    SuperTextLog.error("SuperTextManager", "doTracker - focus invisible error: $e")
                    false
                }
            // Only a found box refreshes the memory used by keepFocus and rectTracker; without
            // one, the OCR wrap is dropped so the callback receives no text for an absent box.
            if (focusBox != null) {
                lastTrackSuccessTime = System.currentTimeMillis()
                lastTrackScore = trackingResult.score
                lastTrackState = trackingResult.state.clone()
                lastFocusPoint = focusPoint
                lastFocusBox = focusBox
                rectTracker.update(focusBox, focusPoint, now, trackingResult.homography, trackingResult.confidence)
            } else {
                ocrWrap = null
            }
        } else {
            // With no tracking result, the interval at index 0 is used; updateOcrInterval below
            // then leaves it unchanged.
            setOcrInterval(EngineSettings.getOcrIntervals(config.performanceLevel)[0])
            SuperTextLog.debug("trackResult", "trackingResult is null")
            invisible = false
            focusBox = null
            ocrWrap = null
        }
        val clipped =
            try {
                // Shrinks the box with the clip margins so it fits the frame (height is passed
                // before width). When the shrink fails or returns null, the unclipped box is kept.
                FocusClip.shrinkRect(focusBox, frame.height, frame.width, clipMarginX, clipMarginY)
            } catch (e: Exception) {
                SuperTextLog.error("SuperTextManager", "doTracker - clip rect error: $e")
                null
            }
        if (clipped != null) {
            focusBox = clipped.clone()
        }
        if (invisible) {
            SuperTextLog.debug("SuperTextManager", "doTracker - focus invisible")
            focusBox = null
            ocrWrap = null
        } else if (focusBox != null) {
            // The area is stored after clipping, and only for a visible box, so the next frame's
            // sameArea check compares clipped areas.
            lastFocusArea = focusBox.size.area()
        }
        updateOcrInterval(trackingResult)
        if (callback != null && enabled) {
            executeNoText = focusBox != null
            // Passes trackerBuffer itself, not a copy, so the next tracker dispatch overwrites the
            // bytes the callback received.
            callback.onResult(trackerBuffer, frame.width, frame.height, scale, focusBox, ocrWrap, frameCounter)
        }
        // No box schedules the pre-classify reset, and a box cancels it.
        localScheduleClassifyReset(focusBox == null)
    }

    /**
     * Sends one empty result after delay, and only if the last callback carried a box and no
     * recognition is flagged. Posting on trackerHandler keeps it behind queued tracker work.
     * executeNoText becomes true only inside doTracker, which runs on that handler, so the handler
     * exists whenever the post is reached.
     */
    private fun doTrackerNull(
        callback: ResultCallback?,
        delay: Long
    ) {
        SuperTextLog.debug(
            "SuperTextManager",
            "doTrackerNull start, mExecuteNoText: $executeNoText, isRecognizing: $recognizing"
        )
        if (!executeNoText || recognizing) {
            return
        }
        trackerHandler!!.postDelayed({
            SuperTextLog.debug("SuperTextManager", "doTrackerNull in trackerHandler")
            localScheduleClassifyReset(true)
            executeNoText = false
            if (callback != null && enabled) {
                callback.onResult(null, 0, 0, 0.0f, null, null, -1L)
            }
        }, delay)
    }

    // Keeps only the items reaching above the bottom of the clip rect
    private fun filterResult(result: OCRResult): OCRResult {
        try {
            val items = result.items
            if (items != null && items.size != 0) {
                val filtered = OCRResult()
                filtered.angle = result.angle
                val list = ArrayList<OCRItem>()
                for (item in items) {
                    if (item != null) {
                        val rect = item.rect
                        val bottom = clipRect!!.bottom
                        // rect is a flat x,y array, so indices 1, 3, 5 and 7 are the corner y
                        // values. An item is kept when any corner lies above bottom: with bottom
                        // 800, corners at y 780 to 830 keep the item. A null or empty items array
                        // returns the input unchanged.
                        if (rect[1] < bottom || rect[3] < bottom || rect[5] < bottom || rect[7] < bottom) {
                            list.add(item)
                        }
                    }
                }
                filtered.items = list.toTypedArray()
                return filtered
            }
        } catch (e: Exception) {
            SuperTextLog.error("SuperTextManager", "filterResult - error: $e")
        }
        return result
    }

    /**
     * Drops items overlapping any ignore region. A null or empty items array, or an error, returns
     * the input unchanged.
     */
    private fun filterResultOutsideIgnoreRegions(result: OCRResult): OCRResult {
        try {
            val items = result.items
            if (items != null && items.size != 0) {
                val filtered = OCRResult()
                filtered.angle = result.angle
                val list = ArrayList<OCRItem>()
                for (item in items) {
                    if (item != null && !isItemInIgnoreRegions(item)) {
                        list.add(item)
                    }
                }
                filtered.items = list.toTypedArray()
                return filtered
            }
        } catch (e: Exception) {
            SuperTextLog.error("SuperTextManager", "filterResultOutsideIgnoreRegions - error: $e")
        }
        return result
    }

    /**
     * The area ratio must reach 3%, or 4.5% for a single line, and both thresholds are halved when
     * the focus moved. On a 1920x1080 frame (2,073,600 px), a 300x200 box gives 0.0289. That fails
     * for one line that did not move (below 0.045) but passes when the focus moved (at least
     * 0.0225). No box, no lines or a frame area below 1 gives false.
     */
    private fun isFocusLargeEnough(
        box: RotatedRect?,
        lineCount: Int,
        frameArea: Double,
        near: Boolean
    ): Boolean {
        if (box != null && lineCount >= 1) {
            var divisor = 1.0
            if (!(frameArea < 1.0)) {
                val ratio = box.size.area() / frameArea
                if (!near) {
                    divisor = 2.0
                }
                if (!(ratio < 0.03 / divisor) && (lineCount != 1 || !(ratio < 0.045 / divisor))) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns 0 before the first sensor event. Accelerometer readings include gravity, so a still
     * device reads about 9.8, below the limit of 15 used in processFrame.
     */
    private fun getAccelMagnitude(): Double {
        val values = sensorValues ?: return 0.0
        val x = values[0].toDouble()
        val y = values[1].toDouble()
        val z = values[2].toDouble()
        return sqrt(x * x + y * y + z * z)
    }

    /**
     * Returns null instead of throwing, and ensureThreads then leaves that handler unset.
     */
    private fun newHandler(looper: Looper): Handler? {
        return try {
            Handler(looper)
        } catch (e: Exception) {
            SuperTextLog.error("SuperTextManager", "create handler error=$e")
            null
        }
    }

    /**
     * Each stage keeps one buffer, replaced only when the frame size changes. With reuse off,
     * every call stores and returns a new array.
     */
    private fun getBuffer(
        dataType: DataType,
        size: Int
    ): ByteArray {
        if (!reuseBuffers) {
            val fresh = ByteArray(size)
            // The field must be replaced too, because the worker tasks read the stage field, not
            // the array returned here.
            when (dataType) {
                DataType.PreClassify -> preClassifyBuffer = fresh
                DataType.Tracker -> trackerBuffer = fresh
                DataType.Ocr -> ocrBuffer = fresh
            }
            return fresh
        }
        return when (dataType) {
            DataType.PreClassify -> {
                val current = preClassifyBuffer
                if (current == null || current.size != size) {
                    preClassifyBuffer = ByteArray(size)
                }
                preClassifyBuffer!!
            }

            DataType.Tracker -> {
                val current = trackerBuffer
                if (current == null || current.size != size) {
                    trackerBuffer = ByteArray(size)
                }
                trackerBuffer!!
            }

            DataType.Ocr -> {
                val current = ocrBuffer
                if (current == null || current.size != size) {
                    ocrBuffer = ByteArray(size)
                }
                ocrBuffer!!
            }
        }
    }

    private fun getOcrInterval(): Long = synchronized(this) { ocrInterval }

    /**
     * These three are the layouts convertImageToYuv can read through plane row and pixel strides.
     */
    fun isSupportedImageFormat(format: Int): Boolean {
        return format == ImageFormat.YUV_420_888 || format == ImageFormat.NV21 || format == ImageFormat.YV12
    }

    /**
     * Holds one strided source row for the copy loop, sized to plane 0's row stride, which is at
     * least as long as any row read.
     */
    private fun getRowBuffer(size: Int): ByteArray {
        if (!reuseBuffers) {
            return ByteArray(size)
        }
        val current = rowBuffer
        if (current == null || current.size != size) {
            rowBuffer = ByteArray(size)
        }
        return rowBuffer!!
    }

    // 1 is the I420 layout, 2 the NV21 layout
    fun isSupportedPlaneFormat(format: Int): Boolean {
        return format == 1 || format == 2
    }

    /**
     * Writes the cropped image into data as I420 (1) or NV21 (2). Each plane is visited in turn,
     * starting at an offset and advancing by an output stride. For 640x480, Y fills bytes 0 to
     * 307199. I420 then puts U at 307200 and V at 384000. NV21 puts V at 307200 and U at 307201,
     * alternating every 2 bytes.
     */
    fun convertImageToYuv(
        data: ByteArray,
        image: Image,
        planeFormat: Int
    ) {
        if (!isSupportedPlaneFormat(planeFormat)) {
            throw IllegalArgumentException("only support COLOR_FormatI420 and COLOR_FormatNV21")
        }
        if (!isSupportedImageFormat(image.format)) {
            throw IllegalArgumentException("can't convert Image to byte array, format " + image.format)
        }

        val crop = image.cropRect
        val width = crop.width()
        val height = crop.height()
        val planes = image.planes
        // Fails with IllegalArgumentException before any bytes are written if either format is
        // unsupported.
        val rowData = getRowBuffer(planes[0].rowStride)
        var channelOffset = 0
        var outputStride = 1

        for (planeIndex in planes.indices) {
            when (planeIndex) {
                0 -> {
                    channelOffset = 0
                    outputStride = 1
                }
                1 -> {
                    if (planeFormat == 1) {
                        channelOffset = width * height
                        outputStride = 1
                    } else if (planeFormat == 2) {
                        channelOffset = width * height + 1
                        outputStride = 2
                    }
                }
                2 -> {
                    if (planeFormat == 1) {
                        channelOffset = (width * height * 1.25).toInt()
                        outputStride = 1
                    } else if (planeFormat == 2) {
                        channelOffset = width * height
                        outputStride = 2
                    }
                }
            }
            val buffer = planes[planeIndex].buffer
            val rowStride = planes[planeIndex].rowStride
            val pixelStride = planes[planeIndex].pixelStride
            // Chroma planes have half the width and height in 4:2:0, so the crop and sizes are
            // halved with a right shift.
            val shift = if (planeIndex == 0) 0 else 1
            val widthInPlane = width shr shift
            val heightInPlane = height shr shift
            // Starts reading at the crop origin, scaled to this plane.
            buffer.position(((crop.top shr shift) * rowStride) + ((crop.left shr shift) * pixelStride))
            for (row in 0 until heightInPlane) {
                val length: Int
                // Rows can be bulk-copied only when the source and output samples are both
                // contiguous.
                if (pixelStride == 1 && outputStride == 1) {
                    length = widthInPlane
                    buffer[data, channelOffset, length]
                    channelOffset += length
                } else {
                    // Reads up to and including the last sample without the trailing padding. For
                    // a width of 320 and pixel stride 2, that is 639 bytes.
                    length = ((widthInPlane - 1) * pixelStride) + 1
                    buffer[rowData, 0, length]
                    for (col in 0 until widthInPlane) {
                        data[channelOffset] = rowData[col * pixelStride]
                        channelOffset += outputStride
                    }
                }
                // Skips the row padding before every row except the last, whose padding may be
                // absent from the buffer; moving past its limit would throw.
                if (row < heightInPlane - 1) {
                    buffer.position(buffer.position() + rowStride - length)
                }
            }
        }
    }

    /**
     * Entry point for each camera frame, called on the caller's thread. It throttles the frame,
     * updates the ignore regions, rejects disabled, shaking or unusable input, and then dispatches
     * the frame to at most one stage. The order is pre-classify, then OCR, then tracking.
     */
    fun processFrame(
        data: Any?,
        callback: ResultCallback?,
        frameSize: FrameSize,
        documentRect: Rect,
        ignoreRectJson: String
    ) {
        val now = SystemClock.elapsedRealtime()
        // Uses elapsedRealtime for throttling. lastDetectTime is set even when a later check
        // returns, so rejected frames also count against the interval.
        if ((now - lastDetectTime) < config.frameInterval) {
            return
        }
        lastDetectTime = now
        val regions = CvUtils.parseRects(ignoreRectJson)
        if (!regions.isNullOrEmpty()) {
            ignoreRegions = regions
            ignoreRegionsTime = now
        } else {
            if (now - ignoreRegionsTime > 1000L) {
                ignoreRegions = null
            }
        }
        if (!enabled) {
            return
        }
        if (!EngineSettings.isDetectEnabled()) {
            doTrackerNull(callback, 0)
            pendingFrame.set(null)
            return
        }
        // Strong acceleration is treated as shaking; an empty result is scheduled after 300 ms and
        // the frame is dropped.
        if (getAccelMagnitude() > 15.0) {
            SuperTextLog.debug("detect_tracker", "accelCurrent, return")
            doTrackerNull(callback, 300L)
            pendingFrame.set(null)
            return
        }
        // Each stage has its own period and busy flag, so a frame is dispatched only when at least
        // one stage is due and idle.
        val doPreClassify =
            preClassifyEnabled &&
                !preClassifyBusy &&
                abs(now - lastPreClassifyTime) > EngineSettings.getClassifyPeriod(config.classifyLevel.toInt()) &&
                preClassifyAllowed
        val doOcr = !ocrBusy && (now - lastOcrTime) > getOcrInterval()
        val doTracker = !trackerBusy && (now - lastTrackerTime) > EngineSettings.getTrackInterval()
        if (doPreClassify || doOcr || doTracker) {
            // Only Image and ByteArray frames go on; anything else is ignored before a frame
            // number is spent.
            if (data is Image) {
            } else if (data is ByteArray) {
            } else {
                return
            }
            val info = FrameInfo(frameSize, ++frameCounter, config.clipType)
            pendingFrame.set(info)
            ensureThreads()
            if (detectHandler == null || classifyHandler == null || trackerHandler == null) {
                return
            }
            SuperTextLog.debug("detect_tracker", "rectDetect()")

            // While the pre-classify gate is on, frames reach OCR and tracking only after
            // classification has seen text. The verdict comes back asynchronously, so each frame
            // is judged by the previous classification.
            if (preClassifyEnabled && EngineSettings.isPreClassifyEnabled()) {
                if (doPreClassify && localDispatchDataByType(DataType.PreClassify, data)) {
                    lastPreClassifyTime = now
                    val frame = pendingFrame.getAndSet(null)
                    preClassifyBusy = true
                    classifyHandler!!.post {
                        val engine = ocrProcess
                        val localFrame = frame
                        if (engine != null && localFrame != null) {
                            val buffer = preClassifyBuffer
                            if (buffer != null) {
                                // A result of 1 means text. This closes the gate until
                                // resetPreClassifyTask reopens it, so classification stops running
                                // while text is being tracked.
                                preClassifyHasText = engine.classify(buffer, localFrame.width, localFrame.height) == 1
                                if (preClassifyHasText) {
                                    preClassifyAllowed = false
                                }
                                SuperTextLog.debug("detect_tracker", "pre classify has text $preClassifyHasText")
                                preClassifyBusy = false
                            }
                        }
                    }
                }
                if (!preClassifyHasText) {
                    doTrackerNull(callback, 0)
                    pendingFrame.set(null)
                    return
                }
            }
            // A pre-classify dispatch has taken the frame, so nothing else runs for it.
            if (pendingFrame.get() == null) {
                return
            }
            if (EngineSettings.isOcrEnabled() && doOcr && localDispatchDataByType(DataType.Ocr, data)) {
                val buffer = ocrBuffer
                if (buffer == null) {
                    return
                }
                if (!checkBlur(buffer, pendingFrame.get(), callback)) {
                    pendingFrame.set(null)
                    return
                }
                lastOcrTime = now
                val frame = pendingFrame.getAndSet(null)
                // Drops any queued OCR task so only the newest frame is recognised.
                detectHandler!!.removeCallbacksAndMessages(null)
                ocrBusy = true
                detectHandler!!.post {
                    val localFrame = frame
                    if (localFrame == null) {
                        return@post
                    }
                    localDoOcr(localFrame)
                }
            }
            if (pendingFrame.get() == null) {
                return
            }
            if (!EngineSettings.isFocusTrackEnabled()) {
                doTrackerNull(callback, 0)
                pendingFrame.set(null)
                return
            }
            // When tracking is not due or the copy fails, the frame is dropped.
            if (!doTracker || !localDispatchDataByType(DataType.Tracker, data)) {
                SuperTextLog.debug("detect_tracker", "skip tracking: ")
                pendingFrame.set(null)
                return
            }
            val buffer = trackerBuffer
            if (buffer == null) {
                return
            }
            if (!checkBlur(buffer, pendingFrame.get(), callback)) {
                pendingFrame.set(null)
                return
            }
            val scaled =
                if (clipRect == null) {
                    // Scale from frame to document. Without a clip rect the short sides are
                    // compared: a 1080x1920 document with a 1920x1080 frame gives 1080/1080 = 1.0.
                    // With a clip rect, the larger of the width and height ratios is used.
                    min(documentRect.width(), documentRect.height()).toFloat() / min(frameSize.width, frameSize.height).toFloat()
                } else {
                    max(
                        documentRect.width().toFloat() / (frameSize.width.toFloat() * 1.0f),
                        documentRect.height().toFloat() / (frameSize.height.toFloat() * 1.0f)
                    )
                }
            lastTrackerTime = now
            val frame = pendingFrame.getAndSet(null)
            // Drops a queued tracking task so only the latest frame is tracked.
            trackerHandler!!.removeCallbacksAndMessages(null)
            trackerBusy = true
            trackerHandler!!.post {
                val localFrame = frame
                if (localFrame == null) {
                    return@post
                }
                doTracker(localFrame, scaled, callback)
                trackerBusy = false
            }
            pendingFrame.set(null)
        }
    }

    /**
     * Turning reuse off also drops the existing buffers; each later call then allocates a new
     * array.
     */
    fun setReuseBuffers(reuse: Boolean) {
        reuseBuffers = reuse
        if (!reuse) {
            preClassifyBuffer = null
            trackerBuffer = null
            ocrBuffer = null
            rowBuffer = null
        }
    }

    /**
     * Sets the flag at once on the caller thread so repeated calls register only one listener; the
     * manager lookup and registration run on a work thread.
     */
    fun registerSensor(context: Context) {
        if (sensorRegistered) {
            return
        }
        sensorRegistered = true
        ThreadUtils2.runOnWorkThread {
            if (sensorManager == null) {
                sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                sensorListener = SensorListener(this)
            }
            val manager = sensorManager!!
            manager.registerListener(
                sensorListener,
                manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Coordinates are frame pixels; a value of zero or less makes doTracker use the frame centre.
     */
    fun setFocus(
        x: Double,
        y: Double
    ) {
        focusX = x
        focusY = y
        SuperTextLog.debug("SuperTextManager", "mFocusX: ${focusX}mFocusY: $focusY")
    }

    /**
     * A non-null rect enables filterResult for OCR results and switches processFrame to the
     * max-ratio scale.
     */
    fun setClipRect(rect: Rect?) {
        clipRect = rect
    }

    /**
     * Disables callbacks first so in-flight tasks stop reporting. It then cancels OCR, clears the
     * queued work and quits each worker thread after its current task.
     */
    fun releaseResources() {
        setEnabled(false)
        unregisterSensor()
        ocrProcess?.cancel()
        detectHandler?.removeCallbacksAndMessages(null)
        detectThread?.quitSafely()
        trackerHandler?.removeCallbacksAndMessages(null)
        trackerThread?.quitSafely()
        classifyHandler?.removeCallbacksAndMessages(null)
        classifyThread?.quitSafely()
        pendingFrame.set(null)
    }

    /**
     * Unregistration runs on a work thread, matching registerSensor.
     */
    fun unregisterSensor() {
        if (!sensorRegistered) {
            return
        }
        sensorRegistered = false
        ThreadUtils2.runOnWorkThread {
            sensorManager?.unregisterListener(sensorListener)
        }
    }

    fun isEnabled(): Boolean = enabled

    /** Takes frames again after a stop; the next start builds a new engine anyway. */
    fun prepare() {
        setEnabled(true)
    }

    /**
     * Synchronous recognition; ocrProcess must exist, so initialize has to run first or this
     * throws.
     */
    fun recognizeText(
        bitmap: Bitmap?,
        language: String
    ): OCRResult = ocrProcess!!.recognizeText(bitmap, language)

    fun recognizeBitmap(
        bitmap: Bitmap?,
        language: String,
        isIndia: Boolean
    ): OcrResultWrap = ocrProcess!!.recognizeBitmap(bitmap, language, isIndia)

    /**
     * Reads the pre-classify setting from config and creates the OCR process with the OCR config
     * and burst mode; context must be non-null.
     */
    fun initialize(
        context: Context?,
        recognizeInBurst: Boolean,
        callback: ProcessCallback2?
    ) {
        preClassifyEnabled = config.isPreClassifyEnabled
        ocrProcess = TextOcrProcess(context!!)
        ocrProcess!!.applyConfig(config.ocrConfig)
        ocrProcess!!.applyBurstMode(recognizeInBurst)
    }

    /**
     * Stops the pipeline first so no worker is using ocrProcess when it is released and cleared.
     */
    fun destroy() {
        releaseResources()
        if (ocrProcess != null) {
            ocrProcess!!.release()
            ocrProcess = null
        }
    }
}
