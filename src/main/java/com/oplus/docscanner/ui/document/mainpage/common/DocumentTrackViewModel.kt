/*
 * Runs document detection on camera preview frames and publishes the rectangle it finds.
 * detectPreviewNvData gates each frame on the caller thread, buffers it and runs at most one
 * detection at a time on Dispatchers.Default. A valid result is cached under lock with a copy of
 * its frame, then scaled and posted to trackRectLiveData, while a missing or invalid result
 * schedules a delayed clear on the main thread. For a capture, snapshotTrackRect freezes the
 * current rect, and buildResult or emitBitmapResult consume it or fall back to the latest rect.
 * release stops detection and frees the detector on a work thread.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.BitmapUtils3
import com.oplus.docscanner.common.utils.ThreadUtils
import valvono.bridge.ValvoNoBridge
import frame.FrameBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nv21.Nv21Data
import preview.PreviewListenerRegistry
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Detects document rectangles from camera preview frames and provides the latest bitmap result.
 *
 * 相机预览帧：根据 preview 帧持续进行检测，向视图提供四点坐标；
 * 最终 bitmap：保存最近一次 bitmap 及对应矩形，供后续使用。
 */
open class DocumentTrackViewModel : ViewModel() {

    companion object {
        private const val TAG = "DocumentTrackViewModel"

        /** 预览帧检测结果无效超过此时间后清空选区框 */
        private const val CLEAR_TRACK_DELAY_MS = 500L
    }

    /**
     * Reused frame copy. It is reallocated only when the incoming NV21 size changes, so trackFrame
     * wraps this same array and is overwritten by the next cached frame.
     */
    private var nv21Cache: ByteArray? = null
    private var trackFrame: Nv21Data? = null
    /**
     * Latest valid rect in raw frame coordinates. It is null after any detection that found no
     * valid rect.
     */
    private var lastRect: IntArray? = null

    /** 拍摄单帧瞬间，把那一刻检测到的 rect 拷到这里 */
    private var pendingRect: IntArray? = null


    /** 上一次调用 detectPreviewNvData 的时间 */
    private var lastDetectTime: Long = 0L


    /** 待执行的清空任务 */
    @Volatile
    private var pendingClearTask: Runnable? = null


    /**
     * 缩放到预览视图坐标下的四点矩形
     */
    private val trackRectLiveData = MutableLiveData<IntArray?>()

    /** 与 [trackRectLiveData] 同一批数据，但 IntArray 为原始帧的坐标系 */
    private val rawRectLiveData = MutableLiveData<IntArray?>()

    /**
     * Latest document detection result.
     */
    private val bitmapResultLiveData = MutableLiveData<DocumentRectData?>()

    /**
     * Guards trackFrame, lastRect, pendingRect and nv21Cache between the detection coroutine and
     * the capture calls.
     */
    private val lock = Any()

    private val previewFrameBuffer = FrameBuffer()
    // 为 false 时不再向 UI 回调检测结果
    private val trackRectUiActive = AtomicBoolean(true)

    // 同一时刻只允许一次预览帧检测
    private val detectRunning = AtomicBoolean(false)

    // 保持同一 Runnable 实例，便于准确取消尚未执行的清空任务
    private val clearTrackTask = Runnable { clearTrackResult() }

    private var docTrackRensaliaEnable = true

    init {
        DocScannerLog.debug(TAG, "default docTrackRensaliaEnable= $docTrackRensaliaEnable")
    }

    /**
     * 按比例缩放四点矩形。
     * 四个点 flatten 起来，所以元素个数为 8
     */
    fun scaleRect(points: IntArray, scale: Float): IntArray {
        // Scale 1 returns the same array, not a copy. Other scales truncate toward zero: with
        // scale = 0.5, point (1001, 600) becomes (500, 300).
        if (scale == 1f) {
            return points
        }
        return intArrayOf(
            (points[0] * scale).toInt(), (points[1] * scale).toInt(),
            (points[2] * scale).toInt(), (points[3] * scale).toInt(),
            (points[4] * scale).toInt(), (points[5] * scale).toInt(),
            (points[6] * scale).toInt(), (points[7] * scale).toInt()
        )
    }

    /**
     * 传入当前预览帧，异步检测；门控在调用线程同步完成。
     */
    fun detectPreviewNvData(nv21Data: Nv21Data) {
        val now = System.currentTimeMillis()
        // The gate is checked on the caller thread. Once release has run or the UI is inactive,
        // frames are dropped before any coroutine starts.
        if (!docTrackRensaliaEnable || !trackRectUiActive.get()) {
            return
        }
        lastDetectTime = now
        viewModelScope.launch(Dispatchers.Default) {
            // The frame is stored before the busy check. A frame that arrives during a detection
            // still replaces the buffered one, but its coroutine then exits, so that frame is only
            // processed on a later call.
            previewFrameBuffer.update(nv21Data)
            if (!detectRunning.compareAndSet(false, true)) {
                return@launch
            }
            try {
                processPreviewDocumentDetect()
            } finally {
                // Reset in finally so an exception inside detection cannot leave detectRunning
                // stuck at true and block every later frame.
                detectRunning.set(false)
            }
        }
    }

    /**
     * 延迟清空选区框；已有待执行的清空任务时不重复发起
     */
    private fun postClearTask() {
        // The delay is not restarted. Invalid frames at 0, 100 and 200 ms still clear the box at
        // 500 ms, unless a valid rect cancels the clear first.
        if (pendingClearTask != null) {
            // 已经发起“清空选区框”的任务，延迟时间内不再累计
            return
        }
        pendingClearTask = clearTrackTask
        ThreadUtils.postToMainDelayed(clearTrackTask, CLEAR_TRACK_DELAY_MS)
    }

    private fun clearTrackResult() {
        DocScannerLog.debug(TAG, "post detect result null")
        pendingClearTask = null
        trackRectLiveData.postValue(null)
    }

    /**
     * 对最新预览帧进行文档检测，更新缓存帧、矩形和选区 LiveData；由 [detectPreviewNvData] 在协程中调用。
     */
    private fun processPreviewDocumentDetect() {
        val previewFrame = previewFrameBuffer.toFrame() ?: return
        if (!trackRectUiActive.get()) {
            DocScannerLog.debug(TAG, "skip processPreviewDocumentDetect, trackRectUiActive=false")
            return
        }
        ValvoNoBridge.startScanTime()
        val result = DocRectifierHolder.docDetectByteWithTrackPro(
            previewFrame.nv21,
            previewFrame.width,
            previewFrame.height,
            true,
            true
        )
        // The flag is checked again after the slow detector call and before each later step,
        // because another thread can turn the UI off while detection runs.
        if (!trackRectUiActive.get()) {
            DocScannerLog.debug(TAG, "skip apply detect after heavy work, trackRectUiActive=false")
            return
        }
        // A result is valid only if it is non-null, has at least two ints and its first two values
        // are nonzero. For example, {0, 40, ...} is rejected.
        val hasValidRect = !(result == null || result.size < 2 || result[0] == 0 || result[1] == 0)
        synchronized(lock) {
            // 先清空缓存的帧和矩形
            trackFrame = null
            lastRect = null
            // 算法检测出矩形框，则更新缓存帧和矩形数据
            if (hasValidRect) {
                cacheFrame(previewFrame)
                lastRect = result
            }
        }
        if (!trackRectUiActive.get()) {
            DocScannerLog.debug(TAG, "skip track rect LiveData updates, trackRectUiActive=false")
            return
        }
        // hide
        if (result == null) {
            postClearTask()
            DocScannerLog.debug(TAG, "detectDocument result=null!")
            return
        }

        // display
        if (hasValidRect) {
            pendingClearTask = null
            ThreadUtils.removeMainCallbacks(clearTrackTask)
            // previewAlpha 为预览帧与视图的缩放比例
            val scaledRect = scaleRect(result, PreviewListenerRegistry.getPreviewAlpha())
            if (!trackRectUiActive.get()) {
                DocScannerLog.debug(TAG, "skip post track rect, trackRectUiActive=false")
                return
            }
            trackRectLiveData.postValue(scaledRect)
        } else {
            postClearTask()
        }

        DocScannerLog.debug(TAG, "detectDocument result=${result?.contentToString()}")
    }

    /**
     * 缓存为空或长度不一致时分配新的 [nv21Cache]，并拷贝最新的 nv21 数据，作为 [trackFrame]
     */
    private fun cacheFrame(frame: Nv21Data) {
        val length = frame.nv21.size
        // 检查缓存 是否为空 或 数组长度 不匹配
        if (nv21Cache?.size != length) {
            DocScannerLog.warn(TAG, "create cache byte array size = $length")
            // jvm 会自动创建,并填充零值
            nv21Cache = ByteArray(length)
        }
        nv21Cache?.let { cache ->
            System.arraycopy(frame.nv21, 0, cache, 0, length)
            // trackFrame points at the copy in nv21Cache, not at frame.nv21, so later changes to
            // the incoming array do not reach it.
            trackFrame = Nv21Data(cache, frame.width, frame.height)
        }
    }

    /**
     * 拍摄时调用：snapshot 当前矩形，然后构建 DocumentRectData。
     */
    fun buildResult(bitmap: Bitmap): DocumentRectData {
        // A pending snapshot wins over the live rect and is cleared here, so it applies to one
        // capture only. The returned copy cannot alter the cached state.
        val rectSnapshot = synchronized(lock) {
            (pendingRect ?: lastRect)?.copyOf().also { pendingRect = null }
        }
        return DocumentRectData(bitmap = bitmap, rectArray = rectSnapshot)
    }

    /**
     * Latest document detection result.
     */
    fun getTrackRectLiveData(): LiveData<IntArray?> {
        return trackRectLiveData
    }

    /** 原始帧坐标下的矩形 */
    fun getRawRectLiveData(): LiveData<IntArray?> {
        return rawRectLiveData
    }

    /**
     * 释放：关闭预览检测，并把算法释放 post 到工作线程。
     */
    fun release() {
        DocScannerLog.debug(TAG, "release")
        // Nothing in this class sets this back to true, so after release every later
        // detectPreviewNvData call returns at the gate.
        docTrackRensaliaEnable = false
        previewFrameBuffer.setEnabled(false)
        ThreadUtils.postToWork {
            releaseRectifier()
        }
    }

    private fun releaseRectifier() {
        DocRectifierHolder.release()
    }

    /**
     * Releases track result data.
     */
    fun releaseTrackData() {
        DocScannerLog.debug(TAG, "releaseTrackData")
        // Uses value rather than postValue, so this must be called on the main thread, and
        // observers see null at once.
        bitmapResultLiveData.value = null
    }

    /**
     * 把当前检测到的四点矩形“冻结”，供随后的 [buildResult] 或 [emitBitmapResult] 读取。
     * 当前无矩形时 pendingRect 为 null。
     */
    fun snapshotTrackRect() {
        synchronized(lock) {
            pendingRect = lastRect?.copyOf()
        }
    }

    /** 预览检测开关 */
    fun setDetectEnabled(enabled: Boolean) {
        previewFrameBuffer.setEnabled(enabled)
    }

    /**
     * 设置选区 UI 是否有效；[active] 为 false 时取消待执行的清空任务、清空选区，
     * 并 **不再** post 选区 LiveData。
     */
    fun setTrackRectUiActive(active: Boolean) {
        trackRectUiActive.set(active)
        if (!active) {
            // Deactivating cancels the delayed clear and posts null at once. Activating only sets
            // the flag and leaves the box empty until the next valid detection.
            pendingClearTask = null
            ThreadUtils.removeMainCallbacks(clearTrackTask)
            trackRectLiveData.postValue(null)
        }
    }

    /** 把当前矩形（原始帧坐标）发送到 [rawRectLiveData] */
    fun postRawRect() {
        val rect = synchronized(lock) { lastRect?.copyOf() }
        rawRectLiveData.postValue(rect)
    }

    fun emitBitmapResult(bitmap: Bitmap) {
        // Follows the same snapshot rule as buildResult, but the result goes out through
        // bitmapResultLiveData instead of being returned.
        val rectSnapshot = synchronized(lock) {
            (pendingRect ?: lastRect)?.copyOf().also { pendingRect = null }
        }
        bitmapResultLiveData.postValue(DocumentRectData(bitmap, rectSnapshot))
    }

    /**
     * Latest document detection result.
     */
    fun getBitmapResultLiveData(): LiveData<DocumentRectData?> {
        return bitmapResultLiveData
    }

    /** 把最新预览帧转换为 [Bitmap]，不写 [bitmapResultLiveData]。 */
    fun renderPreviewBitmap(): Bitmap? =
        previewFrameBuffer.toFrame()?.let { frame ->
            BitmapUtils3.yuvToRotatedBitmap(
                AppContextHolder.getAppContext(),
                frame.nv21,
                frame.width,
                frame.height
            )
        }
}
