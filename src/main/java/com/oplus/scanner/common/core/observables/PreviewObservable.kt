/*
 * A process-wide hub between the camera preview and ScanStateListener observers. Calls such as
 * stickPreview, closePreview or focusPoint set shared flags and pass the matching call to every
 * registered listener. analyzePreview throttles frames, converts them to NV21 and hands them out
 * on an IO coroutine. That coroutine reads the volatile flags when it runs, not when the frame
 * arrived, so a close or stick in between already stops delivery. The copy-on-write list lets the
 * coroutine iterate while listeners are added or removed.
 */
package com.oplus.scanner.common.core.observables

import android.media.Image
import android.os.SystemClock
import android.os.Trace
import androidx.lifecycle.LifecycleCoroutineScope
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.YuvBitmapConverter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.scanner.result.Nv21Data

object PreviewObservable {

    private val observers = CopyOnWriteArrayList<ScanStateListener>()
    /**
     * Time of the last frame that passed the 100 ms throttle, taken from
     * SystemClock.elapsedRealtime.
     */
    private var lastAnalyzeTime = 0L
    @Volatile
    private var previewStuck = false
    @Volatile
    private var previewClosed = false
    @Volatile
    private var previewEnabled = true
    /**
     * Updated on every analyzePreview call, throttled ones too; notifyZoomChanged does not store
     * its argument here.
     */
    var zoomRatio = 1f
        private set
    var scaleFactor = 1f

    fun stickPreview() {
        LogUtils2.logDebug("PreviewObservable", "stickPreview")
        previewStuck = true
        observers.forEach {
            it.setVisible(true)
        }
    }

    fun unstickPreview() {
        LogUtils2.logDebug("PreviewObservable", "unStickPreview")
        previewStuck = false
        observers.forEach {
            it.setVisible(false)
        }
    }

    fun closePreview() {
        LogUtils2.logDebug("PreviewObservable", "closePreview")
        // Repeated closes without an openPreview in between do nothing.
        if (previewEnabled) {
            previewEnabled = false
            synchronized(this) { previewClosed = true }
            observers.forEach {
                it.setDimmed(false)
            }
        }
    }

    fun openPreview() {
        LogUtils2.logDebug("PreviewObservable", "openPreview")
        if (!previewEnabled) {
            previewEnabled = true
            observers.forEach {
                it.setDimmed(true)
            }
        }
    }

    fun notifyStateChanged(state: Boolean) {
        observers.forEach {
            it.setSelected(state)
        }
    }

    fun notifyZoomChanged(zoomRatio: Float) {
        observers.forEach {
            it.setProgress(zoomRatio)
        }
    }

    fun focusPoint(x: Float, y: Float) {
        LogUtils2.logDebug("PreviewObservable", "focus point($x,$y)")
        observers.forEach {
            it.setOffset(x, y)
        }
    }

    fun addObserver(observer: ScanStateListener) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeObserver(observer: ScanStateListener) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }

    fun analyzePreview(scope: LifecycleCoroutineScope, image: Image, zoomRatio: Float, degree: Int) {
        this.zoomRatio = zoomRatio
        val currentTime = SystemClock.elapsedRealtime()
        // For example, a frame 50 ms after the last accepted one is dropped, while one 100 ms
        // after it passes.
        if (abs(currentTime - lastAnalyzeTime) >= 100L) {
            lastAnalyzeTime = currentTime
            // Every observer is asked, even after one has reported being active.
            var hasActiveObserver = false
            observers.forEach {
                hasActiveObserver = hasActiveObserver or it.isActive()
            }
            if (hasActiveObserver) {
                // Width and height swap for odd multiples of 90 degrees, so a 1920x1080 image at
                // 90 gives w=1080 and h=1920.
                val w = if (degree % 180 == 0) image.width else image.height
                val h = if (degree % 180 == 0) image.height else image.width
                Trace.beginSection("imageToNv21")
                var nv21: ByteArray? = null
                // Conversion runs on the calling thread. A failure is logged and leaves nv21 null,
                // so the enabled path sends this frame to nobody.
                try {
                    nv21 = YuvBitmapConverter.convertImageToNv21(image, degree)
                } catch (e: Exception) {
                    LogUtils2.logError("PreviewObservable", "imageToNv21 error ${e.message}")
                }
                Trace.endSection()
                val processTime = SystemClock.elapsedRealtime() - currentTime
                if (processTime > 10L) {
                    LogUtils2.logDebug("PreviewObservable", "analyze time = $processTime")
                }
                scope.launch(Dispatchers.IO) {
                    if (previewEnabled && !previewStuck) {
                        nv21?.let { bytes ->
                            val nv21Data = Nv21Data(bytes, w, h)
                            // Only the observers up to the first one that accepts the frame get it; the rest get null.
                            observers.fold(false) { validResult, listener ->
                                if (!validResult) {
                                    listener.handleEvent(nv21Data)
                                } else {
                                    listener.handleEvent(null)
                                    validResult
                                }
                            }
                        }
                    } else {
                        // previewClosed is read and cleared under the same lock closePreview uses,
                        // so the null broadcast happens once per close even when several IO tasks
                        // overlap. The warning is logged on every pass.
                        if (synchronized(this@PreviewObservable) { previewClosed.also { previewClosed = false } }) {
                            observers.forEach {
                                it.handleEvent(null)
                            }
                        }
                        LogUtils2.logWarn("PreviewObservable", "camera preview is close")
                    }
                }
            }
        }
    }
}
