/*
 * Keeps one lazily created DocRectifier for the whole process and sends bitmap detection, smart
 * rectification, point-based rectification and tracked byte detection through it. Every detection
 * and rectification entry calls initModelSync first, so the model loads on first use and stays
 * until releaseModel clears it; callers need no set-up call. Bitmaps go through checkBitmapConfig,
 * so only ARGB_8888 or RGB_565 bitmaps reach the rectifier. Locking on this object covers init,
 * release and the two bitmap detections, while tracked detection runs inside
 * rateLimitManager.execute.
 */
package com.oplus.scanner.ui.translate.common

import android.graphics.Bitmap
import com.coloros.docrectification.DocRectifier
import com.coloros.docrectification.QuadBox
import com.oplus.scanner.common.utils.LogUtils2

object DocRectifierHolder {

    // 频率限制
    private val rateLimitManager by lazy { RateLimitManager() }

    /**
     * Null until initModel or initModelSync sets it, and null again after releaseModel; only this
     * object can assign it.
     */
    @JvmStatic
    var rectifier: DocRectifier? = null
        private set

    /**
     * 避免不必要的bitmap复制，不支持的格式才复制为ARGB_8888
     */
    @JvmStatic
    private fun checkBitmapConfig(bitmap: Bitmap): Bitmap? {
        // 只有在真正需要时才进行复制操作
        return if (bitmap.config != Bitmap.Config.ARGB_8888 && bitmap.config != Bitmap.Config.RGB_565) {
            // Any other config, such as ALPHA_8 or RGBA_F16, is copied to a new immutable
            // ARGB_8888 bitmap; if the copy throws, the error is logged and the result is null.
            val copiedBitmap = runCatching {
                LogUtils2.logWarn("DocRectifierHolder", "checkBitmapConfig failed ${bitmap.config}")
                bitmap.copy(Bitmap.Config.ARGB_8888, false)
            }.onFailure {
                LogUtils2.logError("DocRectifierHolder", "checkBitmapConfig error $it")
            }.getOrNull()
            
            // A null or unexpected copy result makes callers return null instead of passing the
            // bitmap on.
            if (copiedBitmap?.config == Bitmap.Config.RGB_565 || copiedBitmap?.config == Bitmap.Config.ARGB_8888) {
                copiedBitmap
            } else {
                null
            }
        } else {
            bitmap
        }
    }

    /**
     * 同步检测并矫正
     */
    @JvmStatic
    fun detectAndRectify(bitmap: Bitmap): QuadBox? {
        // The config check runs before the lock, so an unusable bitmap returns null without
        // loading the model.
        val b = checkBitmapConfig(bitmap) ?: return null
        // Init and detection share one lock, so releaseModel cannot clear rectifier between them.
        return synchronized(this) {
            initModelSync()
            rectifier?.docDetectAndRectify(b, 0)
        }
    }

    /**
     * 同步检测并智能矫正
     */
    @JvmStatic
    fun detectAndSmartRectify(bitmap: Bitmap, prevPts: IntArray): QuadBox? {
        val b = checkBitmapConfig(bitmap) ?: return null
        return synchronized(this) {
            initModelSync()
            rectifier?.docDetectAndSmartRectify(b, prevPts, 0)
        }
    }

    /**
     * 使用频率限制模式检测
     */
    @JvmStatic
    fun detectByteWithTrack(
        imageData: ByteArray?,
        imgWidth: Int,
        imgHeight: Int,
        cameraMode: Boolean,
        track: Boolean
    ): IntArray? {
        // Unlike the bitmap paths, this detection is not under this object's lock; only the init
        // inside ensureModelReady is.
        return rateLimitManager.execute {
            // 确保模型已初始化
            ensureModelReady()
            rectifier?.docDetectByteWithTrackPro(
                imageData,
                imgWidth,
                imgHeight,
                cameraMode,
                track
            )
        }
    }

    /**
     * 按坐标点矫正
     */
    @JvmStatic
    fun rectifyByPoint(bitmap: Bitmap, points: IntArray?): Bitmap? {
        // A null point array returns null before the model is loaded.
        if (points == null) {
            return null
        }
        val bit = checkBitmapConfig(bitmap) ?: return null
        // Init is locked, but the rectify call below runs outside the lock.
        initModelSync()
        return rectifier?.docRectifyByPoint(bit, points)
    }

    /**
     * 确保模型已准备就绪
     */
    @JvmStatic
    fun ensureModelReady() {
        initModelSync()
    }

    /**
     * Publishes rectifier only after initModel returns; if getInstance gives null, rectifier stays
     * null and the next call tries again.
     */
    @JvmStatic
    fun initModel() {
        synchronized(this) {
            if (rectifier == null) {
                LogUtils2.logInfo("DocRectifier", "start initModel")
                val r = DocRectifier.getInstance()
                r?.initModel(SdkContextHolder.getContext())
                rectifier = r
                LogUtils2.logInfo("DocRectifier", "end initModel")
            }
        }
    }

    /**
     * 同步版本的模型初始化
     */
    @JvmStatic
    private fun initModelSync() {
        // Unlike initModel, this assigns rectifier before loading; the lock keeps other locked
        // callers waiting until loading ends.
        synchronized(this) {
            if (rectifier == null) {
                LogUtils2.logInfo("DocRectifier", "start initModelSync")
                rectifier = DocRectifier.getInstance()
                rectifier?.initModelSync(SdkContextHolder.getContext())
                LogUtils2.logInfo("DocRectifier", "end initModelSync")
            }
        }
    }

    @JvmStatic
    fun releaseModel() {
        // rectifier is cleared even if releaseModel throws, so the next use runs init again.
        synchronized(this) {
            runCatching {
                rectifier?.releaseModel()
                rectifier = null
            }.onFailure {
                rectifier = null
                LogUtils2.logError("DocRectifierHolder", "release error ${it.message}")
            }
        }
    }
}
