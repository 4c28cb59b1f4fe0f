/*
 * A process-wide holder that loads one DocRectifier model on first use and routes document
 * detection and rectification through it. Every entry point calls initModel first. The lock is the
 * object's own monitor, which initModel, release and most of the detect methods hold. release
 * clears the model, so the next call loads it again. docDetectPointArray runs detection in a
 * background coroutine and waits for it with a timeout. If it gets no usable result, it falls back
 * to the caller's rect or to a full-frame quad.
 */
package com.oplus.scanner.ui.document.mainpage.common

import android.graphics.Bitmap
import android.view.Gravity
import appcore.AppProvider
import com.coloros.docrectification.DocRectifier
import com.coloros.docrectification.QuadBox
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TraceUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DocRectifierHolder {
    /**
     * This stays null until the first initModel and again after release. It is assigned only while
     * the object's monitor is held.
     */
    private var rectifier: DocRectifier? = null
    private val rateLimitManager: RateLimitManager by lazy {
        RateLimitManager()
    }

    @JvmStatic
    fun getRectifier(): DocRectifier? {
        // This does not initialize the model, so it returns null before first use or after
        // release.
        return rectifier
    }

    @JvmStatic
    fun detectAndRectify(bitmap: Bitmap): QuadBox? = synchronized(this) {
        initModel()
        rectifier?.docDetectAndRectify(bitmap, Gravity.NO_GRAVITY)
    }

    @JvmStatic
    fun detectAndSmartRectify(bitmap: Bitmap, prevPts: IntArray): QuadBox? = synchronized(this) {
        initModel()
        rectifier?.docDetectAndSmartRectify(
            bitmap,
            prevPts,
            Gravity.NO_GRAVITY
        )
    }

    @JvmStatic
    fun docDetectByteWithTrackPro(
        byteArray: ByteArray?,
        width: Int,
        height: Int,
        isTrack: Boolean, correctOrientation: Boolean
    ): IntArray? {
        // The detection runs inside rateLimitManager.execute rather than under the object's lock.
        // Only the initialization inside it takes the monitor.
        return rateLimitManager.execute {
            ensureInitialized()
            getRectifier()?.docDetectByteWithTrackPro(
                byteArray,
                width,
                height,
                isTrack,
                correctOrientation
            )
        }
    }

    @JvmStatic
    fun detectPoint(bitmap: Bitmap): IntArray? = synchronized(this) {
        initModel()
        rectifier?.docDetectPoint(bitmap, Gravity.NO_GRAVITY)
    }

    /**
     * Detect document points.
     *
     * @return the detected points on success, otherwise [defaultRect] or the full frame.
     */
    @JvmStatic
    suspend fun docDetectPointArray(
        bitmap: Bitmap, timeout: Long = 1500,
        defaultRect: IntArray? = null,
    ): IntArray? {
        val width = bitmap.width
        val height = bitmap.height
        TraceUtils.begin("doc border detect", "start, size($width,$height)")
        var borderRect: IntArray? = null
        var detectedRect: IntArray? = null
        // Released once the background detection has finished
        val borderDetectLatch = CountDownLatch(1)
        // This scope is not tied to the caller. After a timeout, the detection keeps running and
        // its result is ignored.
        CoroutineScope(Dispatchers.Default).launch {
            // The smart path runs only when a previous quad is supplied. If it returns no box,
            // plain point detection is tried next.
            val smartBox = defaultRect?.let {//如果追踪给了，先尝试查找追踪
                detectAndSmartRectify(
                    bitmap, defaultRect
                )
            }
            if (smartBox != null)
                detectedRect = smartBox.points
            else {
                val point = detectPoint(bitmap)
                if (point != null)
                    detectedRect = point
            }
            // The count is released only after detectedRect is written, so a successful await sees
            // the value.
            borderDetectLatch.countDown()
            LogUtils2.logDebug(
                "DocRectifierHolder",
                "detect border finished, ${detectedRect?.toList()} prevPts=${defaultRect?.toList()}"
            )
        }

        // await blocks its thread, so the wait runs on Default instead of the caller's dispatcher.
        val finished = withContext(Dispatchers.Default) {
            borderDetectLatch.await(timeout, TimeUnit.MILLISECONDS)
        }
        if (finished) borderRect = detectedRect
        if (borderRect == null) {
            // The fallback lists the corners as x,y pairs clockwise from the origin. For a
            // 1000x800 bitmap it is [0,0,1000,0,1000,800,0,800].
            borderRect = defaultRect ?: intArrayOf(
                0,
                0, width, 0, width, height,
                0, height
            )
            LogUtils2.logWarn("DocRectifierHolder", "detect border null")
        } else if (borderRect?.get(0) == 0 && borderRect?.get(1) == 0) {
            borderRect = defaultRect ?: intArrayOf(
                0,
                0, width, 0, width, height,
                0, height
            )
            LogUtils2.logWarn("DocRectifierHolder", "detect border it[0] it[1] == 0")
        }
        TraceUtils.end("doc border detect", "detect success")
        return borderRect
    }

    @JvmStatic
    fun rectifyByPoint(bitmap: Bitmap, points: IntArray?): Bitmap? {
        // Null points return null without loading the model.
        points ?: return null
        initModel()
        return rectifier?.docRectifyByPoint(bitmap, points)
    }

    /**
     * Ensure [DocRectifierHolder] initialized when using it.
     */
    @JvmStatic
    fun ensureInitialized() {
        initModel()
    }

    @JvmStatic
    private fun initModel() {
        // The null check runs under the lock, so only the first caller loads the model
        // synchronously and any concurrent callers block until it is ready.
        synchronized(this) {
            if (null == rectifier) {
                TraceUtils.begin("DocRectifier", "start initModelSync")
                rectifier = DocRectifier.getInstance()
                rectifier?.initModelSync(AppProvider.getInstance().getApplication())
                TraceUtils.end("DocRectifier", "end initModelSync")
            }
        }

    }

    @JvmStatic
    fun release() {
        synchronized(this) {
            // The field is cleared only after releaseModel returns. Any error is logged and not
            // rethrown.
            try {
                rectifier?.releaseModel()
                rectifier = null
            } catch (e: Throwable) {
                LogUtils2.logError("DocRectifierHolder", "release error ${e.message}")
            }
        }
    }
}
