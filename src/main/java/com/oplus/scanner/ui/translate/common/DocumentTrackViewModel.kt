/*
 * Tracks a document quadrilateral across camera preview frames. detectPreviewNvData stores each
 * NV21 frame and runs detectDocument on a background coroutine under a mutex, so one detection
 * runs at a time; an accepted quad is scaled by the preview zoom and posted to getDetectedQuad,
 * while failures post null after a delay. publishShutRect pairs a captured bitmap with the last
 * raw accepted quad on getShutRectData, and release stops detection and frees the model on a work
 * thread.
 */
package com.oplus.scanner.ui.translate.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache.FrameSubjectCache
import app.scanner.result.Nv21Data
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.sqrt

class DocumentTrackViewModel : ViewModel() {
    companion object {
        private const val TAG = "DocumentTrackViewModel"
        private const val RESULT_RESET_TIME = 500
    }

    private var cachedNv21: ByteArray? = null

    private var cachedFrame: Nv21Data? = null

    private var lastQuad: IntArray? = null

    private val detectedQuadData = MutableLiveData<IntArray?>()
    private val docTracker = FrameSubjectCache()
    /**
     * Non-null while a reset is posted, so repeated failures do not stack posts and the 500 ms
     * delay counts from the first failure.
     */
    private var pendingTimeout: Runnable? = null
    private val detectMutex = Mutex()

    private var lastDetectTime: Long = 0

    /**
     * Clears pendingTimeout so a later failure can schedule again, then posts null.
     */
    private val timeoutRunnable = Runnable {
        LogUtils2.logDebug(TAG, "post detect result null")
        pendingTimeout = null
        detectedQuadData.postValue(null)
    }

    private var trackEnabled = true
    init {
        LogUtils2.logDebug(TAG, "default docTrackRensaliaEnable= "+ trackEnabled)
    }

    private fun scheduleResultReset() {
        if (pendingTimeout != null) return
        pendingTimeout = timeoutRunnable
        ThreadUtils.postToMainDelayed(timeoutRunnable, RESULT_RESET_TIME.toLong())
    }

    // 传nv21
    private fun detectDocument() {
        // Reads whatever frame docTracker holds when the lock is taken, possibly newer than the
        // one the launching call stored; does nothing when none is held.
        val cacheFrame = docTracker.frame ?:return
        var result = DocRectifierHolder.detectByteWithTrack(
            cacheFrame.nv21,
            cacheFrame.width,
            cacheFrame.height,
            true,
            true
        )
        // Cleared on every run, so after a failed detection publishShutRect sends a null quad, not
        // a stale one.
        cachedFrame = null
        lastQuad = null

        if (result == null) {
            scheduleResultReset()
            LogUtils2.logDebug(TAG, "detectDocument result=null!")
            return
        }
        val l_top = result[0].toFloat()
        val t_top = result[1].toFloat()
        val r_top = result[2].toFloat()
        val t_top_r = result[3].toFloat()
        val r_bottom = result[4].toFloat()
        val b_bottom = result[5].toFloat()
        val l_bottom = result[6].toFloat()
        val b_bottom_l = result[7].toFloat()

        // Side lengths with corners taken as (0,1), (2,3), (4,5), (6,7) in order, closing back to
        // the first.
        val dx1 = r_top - l_top
        val dy1 = t_top_r - t_top
        val side1 = sqrt((dx1 * dx1 + dy1 * dy1).toDouble()).toFloat()
        val dx2 = r_bottom - r_top
        val dy2 = b_bottom - t_top_r
        val side2 = sqrt((dx2 * dx2 + dy2 * dy2).toDouble()).toFloat()
        val dx3 = l_bottom - r_bottom
        val dy3 = b_bottom_l - b_bottom
        val side3 = sqrt((dx3 * dx3 + dy3 * dy3).toDouble()).toFloat()
        val dx4 = l_top - l_bottom
        val dy4 = t_top - b_bottom_l
        val side4 = sqrt((dx4 * dx4 + dy4 * dy4).toDouble()).toFloat()

        val maxSide = maxOf(side1, side2, side3, side4)
        // The longest side must exceed half the shorter frame edge: for 1280x720 the threshold is
        // 360, so a longest side of 400 passes and 300 is rejected.
        val threshold = minOf(cacheFrame.width, cacheFrame.height) * 0.5f
        val allSidesValid = maxSide > threshold

        // A first corner with zero x or y is also rejected; acceptance cancels the pending reset
        // so the quad is not wiped 500 ms later.
        if (result[0] != 0 && result[1] != 0 && allSidesValid) {
            pendingTimeout = null
            ThreadUtils.removeMainCallbacks(timeoutRunnable)

            cacheFrame(cacheFrame)
            lastQuad = result

            val adjusted = scaleQuad(result, PreviewObservable.zoomRatio)
            detectedQuadData.postValue(adjusted)
        } else {
            scheduleResultReset()
        }
        val message = "detectDocument result=${result.joinToString()}"
        LogUtils2.logDebug(TAG, message)
    }

    private fun releaseRectifier() {
        DocRectifierHolder.releaseModel()
    }

    private fun cacheFrame(frame: Nv21Data) {
        val size = frame.nv21.size
        // Reuses the buffer while frame sizes match and allocates only when the size changes.
        if (cachedNv21 == null || cachedNv21?.size != size) {
            LogUtils2.logWarn(TAG, "create cache byte array size = $size")
            cachedNv21 = ByteArray(size)
        }
        cachedNv21?.let { buffer ->
            System.arraycopy(frame.nv21, 0, buffer, 0, size)
            cachedFrame = Nv21Data(buffer, frame.width, frame.height)
        }
    }

    fun scaleQuad(intArray: IntArray, scale: Float): IntArray {
        // Returns the same array at scale 1, otherwise a new one; each coordinate truncates toward
        // zero, e.g. 101 at 1.5 gives 151.
        if (scale == 1f) return intArray

        return intArrayOf(
            (intArray[0] * scale).toInt(), (intArray[1] * scale).toInt(), (intArray[2] * scale).toInt(),
            (intArray[3] * scale).toInt(), (intArray[4] * scale).toInt(), (intArray[5] * scale).toInt(),
            (intArray[6] * scale).toInt(), (intArray[7] * scale).toInt()
        )
    }

    fun detectPreviewNvData(nv21Data: Nv21Data) {
        val now = System.currentTimeMillis()
        // After release clears trackEnabled, frames stop here; setTrackEnabled toggles only
        // docTracker and does not reopen this gate.
        if (!trackEnabled) return
        lastDetectTime = now

        viewModelScope.launch(Dispatchers.Default) {
            docTracker.storeFrame(nv21Data)
            detectMutex.withLock { detectDocument() }
        }
    }


    private val shutRectData = MutableLiveData<ShutDocumentRectData?>()
    val getShutRectData: LiveData<ShutDocumentRectData?> = shutRectData

    val getDetectedQuad: LiveData<IntArray?> = detectedQuadData

    fun release() {
        LogUtils2.logDebug(TAG, "release")
        trackEnabled = false
        // 停止掉跟踪
        docTracker.enabled = false
        // 释放掉模型
        ThreadUtils.postToWork { releaseRectifier() }
    }

    fun releaseTrackData() {
        LogUtils2.logDebug(TAG, "releaseTrackData")
        // Uses setValue, so it must run on the main thread.
        shutRectData.value = null
    }

    fun setTrackEnabled(enabled: Boolean) {
        docTracker.enabled = enabled
    }

    /** A gallery photo takes the shot's path with no preview quad: decoded here, then handed on. */
    fun processGalleryPhoto(uri: Uri) {
        // Decodes on the calling thread; posts nothing if the stream cannot be opened or decoding
        // yields null, and throws if SdkContextHolder has no context.
        val bitmap = SdkContextHolder.getContext().contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        } ?: return
        shutRectData.postValue(ShutDocumentRectData(bitmap, null))
    }

    fun publishShutRect(bitmap: Bitmap) {
        // Copies lastQuad so observers get their own array; null when the latest detection was not
        // accepted.
        val quadLocal = lastQuad?.copyOf()
        shutRectData.postValue(ShutDocumentRectData(bitmap, quadLocal))
    }
}
