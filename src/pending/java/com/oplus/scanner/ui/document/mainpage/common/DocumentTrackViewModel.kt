/*
 * Finds document corner points in camera preview NV21 frames off the main thread and publishes
 * them through LiveData. Each pushed frame goes into a preview observable. A mutex-guarded
 * detection then reads the latest frame and runs the rectifier. On success it posts scaled points;
 * otherwise it arms a delayed timeout that posts null. A successful detection also keeps a copy of
 * the frame and the raw points, which publishPoints and publishBorder later hand out as copies.
 * After release, tracking stops, the detector is freed in the background and pushed frames are
 * ignored.
 */
package com.oplus.scanner.ui.document.mainpage.common

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import frame.Nv21Data
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import preview.PreviewDataObservable

internal open class DocumentTrackViewModel : ViewModel() {
    companion object {
        private const val TAG = "DocumentTrackViewModel"

        /**
         * Delay in milliseconds after a failed detection before scaledPoints is cleared to null.
         */
        private const val AI_TRACK_TIMEOUT = 500L
    }

    ///////////////////////////////////////////////////////////////////////////
    // DocumentTrack LiveData
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The rectified points of NV21 [scale] with center crop mode.
     */
    val scaledPoints: LiveData<IntArray>
        get() = scaledPointsLiveData
    private val scaledPointsLiveData = MutableLiveData<IntArray>()

    /**
     * The rectified points of NV21
     */
    val points: LiveData<IntArray>
        get() = pointsLiveData
    private val pointsLiveData = MutableLiveData<IntArray>()

    /**
     * The image capture cropping result
     */
    val border: LiveData<BorderData>
        get() = borderLiveData
    private val borderLiveData = MutableLiveData<BorderData>()
    ///////////////////////////////////////////////////////////////////////////
    // Document Track (detect document rectify points from NV21)
    ///////////////////////////////////////////////////////////////////////////

    private var nv21Buffer: ByteArray? = null
    /**
     * Copy of the frame behind lastDetectResult. It is cleared before each detection and refilled
     * only on success.
     */
    private var pendingNv21: Nv21Data? = null
    /**
     * Raw, unscaled points from the last successful detection, or null after a failed one.
     */
    private var lastDetectResult: IntArray? = null
    private var lastFrameTime = 0L

    /**
     * Non-null while the timeout is posted, so repeated failures don't post it again.
     */
    private var pendingTimeout: Runnable? = null
    private val timeoutRunnable = Runnable { onDetectTimeout() }
    private var previewObservable = PreviewDataObservable()
    /**
     * Serialises detectDocument so concurrent coroutines don't run the rectifier or write the
     * shared fields at the same time.
     */
    private val detectMutex = Mutex()

    init {
        LogUtils2.logDebug(TAG, "default docTrackRensaliaEnable= true")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Document Track method
    ///////////////////////////////////////////////////////////////////////////

    private fun scheduleTimeout() {
        // An armed timeout keeps its first deadline. A run of failed frames therefore clears the
        // points 500 ms after the first failure, not the last.
        if (pendingTimeout != null) {
            return
        }
        pendingTimeout = timeoutRunnable
        ThreadUtils.postDelayed(timeoutRunnable, AI_TRACK_TIMEOUT)
    }

    private fun onDetectTimeout() {
        LogUtils2.logDebug(TAG, "post detect result null")
        pendingTimeout = null
        // A null value tells observers that no document is currently tracked.
        scaledPointsLiveData.postValue(null)
    }

    private fun detectDocument() {
        // Uses whatever latestData returns, which need not be the frame whose push launched this
        // call.
        val nv21 = previewObservable.latestData() ?: return
        DI.provideTracker().reset()
        val result = DocRectifierHolder.detectByteWithTrack(
            nv21.data, nv21.width, nv21.height,
            KeepRatio = true,
            useCenterCrop = true
        )
        // Both are cleared before branching, so after a failed frame publishPoints and
        // buildBorderData hand out null points.
        pendingNv21 = null
        lastDetectResult = null
        if (result == null) {
            scheduleTimeout()
            LogUtils2.logDebug(TAG, "detectDocument result=null!")
        } else {
            // A zero in either of the first two values counts as no document, the same as a null
            // result.
            if (result[0] != 0 && result[1] != 0) {
                pendingTimeout = null
                // Cancels the armed timeout so a late null cannot overwrite this valid result.
                ThreadUtils.removeCallbacks(timeoutRunnable)
                cacheNv21(nv21)
                lastDetectResult = result
                val scaledPoints = scalePoints(result, PreviewObservable.scale)
                scaledPointsLiveData.postValue(scaledPoints)
            } else {
                scheduleTimeout()
            }
            LogUtils2.logDebug(TAG, "detectDocument result=${result.contentToString()}")
        }
    }

    private fun releaseDetector() {
        DocRectifierHolder.release()
    }

    private fun cacheNv21(nv21Data: Nv21Data) {
        val byteArraySize = nv21Data.data.size
        // One buffer is reused across frames and reallocated only when the frame size changes. For
        // example, a 1920x1080 NV21 frame needs 3,110,400 bytes.
        if (nv21Buffer == null || nv21Buffer?.size != byteArraySize) {
            LogUtils2.logWarn(TAG, "create cache byte array size = $byteArraySize")
            nv21Buffer = ByteArray(byteArraySize)
        }
        nv21Buffer?.apply {
            System.arraycopy(nv21Data.data, 0, this, 0, byteArraySize)
            pendingNv21 = Nv21Data(
                data = this, width = nv21Data.width, height = nv21Data.height
            )
        }
    }

    /**
     * Returns the same array when scale is 1, otherwise a new eight-value array, so the input must
     * hold at least eight entries. toInt truncates: 101 at scale 0.5 gives 50.5, which becomes 50.
     */
    fun scalePoints(intArray: IntArray, scale: Float): IntArray {
        if (scale == 1f) {
            return intArray
        }
        val scaled = IntArray(8)
        scaled[0] = (intArray[0] * scale).toInt()
        scaled[1] = (intArray[1] * scale).toInt()
        scaled[2] = (intArray[2] * scale).toInt()
        scaled[3] = (intArray[3] * scale).toInt()
        scaled[4] = (intArray[4] * scale).toInt()
        scaled[5] = (intArray[5] * scale).toInt()
        scaled[6] = (intArray[6] * scale).toInt()
        scaled[7] = (intArray[7] * scale).toInt()
        return scaled
    }

    // track disable will release memory immediately
    private var trackEnabled: Boolean = true

    /**
     * fly method to push preview NV21 data for detecting the document location
     */
    fun detectPreviewNvData(nv21Data: Nv21Data) {
        val now = System.currentTimeMillis()
        // Nothing shown sets this back to true, so frames stay dropped once release has run.
        if (!trackEnabled) {
            return
        }
        lastFrameTime = now
        // Each frame launches its own coroutine, and the mutex makes these coroutines wait their
        // turn.
        viewModelScope.launch(Dispatchers.Default) {
            previewObservable.push(nv21Data)
            detectMutex.withLock { detectDocument() }
        }
    }

    fun buildBorderData(bitmap: Bitmap): BorderData {
        // The copy keeps later detections from changing the points held by this border.
        return BorderData(bitmap, lastDetectResult?.copyOf())
    }


    fun release() {
        LogUtils2.logDebug(TAG, "release")
        // Tracking is disabled before the detector is released, so new frames stop reaching it.
        trackEnabled = false
        previewObservable.setEnabled(false)
        ThreadUtils.runInBackground { releaseDetector() }
    }

    fun setPreviewEnabled(enabled: Boolean) {
        previewObservable.setEnabled(enabled)
    }

    fun publishPoints() {
        pointsLiveData.postValue(lastDetectResult?.copyOf())
    }

    fun publishBorder(bitmap: Bitmap) {
        borderLiveData.postValue(buildBorderData(bitmap))
    }
}
