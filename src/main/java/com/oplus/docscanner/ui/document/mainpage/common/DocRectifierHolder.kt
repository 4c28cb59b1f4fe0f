/*
 * Wraps one lazily created DocRectifier so the app's document detection and rectification calls
 * share a single model. The bitmap entry points first normalise the format through
 * checkBitmapConfig, then call loadModel, which creates and initialises the model under the
 * object's lock on first use, and then forward to the rectifier. release frees the model and
 * clears the field, so the next entry call loads it again. The byte-array path goes through the
 * lazily built rate limiter instead of taking the lock itself.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.graphics.Bitmap
import com.coloros.docrectification.DocRectifier
import com.coloros.docrectification.QuadBox
import com.oplus.docscanner.common.utils.TaskTimeLogger.logEnd
import com.oplus.docscanner.common.utils.TaskTimeLogger.logStart
import app.log.DocScannerLog
import appcontext.AppContextHolder

/**
 *  获取 DocRectifier 实例
 *
 */
object DocRectifierHolder {

    /**
     * Null until loadModel runs and again after release; written only under the object's lock.
     */
    private var rectifier: DocRectifier? = null

    /**
     * Built on first use by docDetectByteWithTrackPro, which returns whatever its execute call
     * yields.
     */
    private val rateLimitManager: RateLimitManager by lazy {
        RateLimitManager()
    }

    /**
     * 返回实例 rectifier
     */
    @JvmStatic
    fun getRectifier() = rectifier

    /**
     * 确保模型初始化完成
     */
    @JvmStatic
    fun ensureModelLoaded() {
        loadModel()
    }

    // 仅支持 ARGB_8888 与 RGB_565，其他格式尝试复制为 ARGB_8888
    @JvmStatic
    private fun checkBitmapConfig(sourceBitmap: Bitmap): Bitmap? {
        // A bitmap in any other config is copied to an immutable ARGB_8888 bitmap; if copying
        // throws, yields null or yields another config, the method returns null and every caller
        // returns null too.
        val bitmap = if (sourceBitmap.config != Bitmap.Config.ARGB_8888
            && sourceBitmap.config != Bitmap.Config.RGB_565
        ) {
            runCatching {
                DocScannerLog.w("DocRectifierHolder", "checkBitmapConfig failed ${sourceBitmap.config}")
                sourceBitmap.copy(Bitmap.Config.ARGB_8888, false)
            }.onFailure {
                DocScannerLog.e("DocRectifierHolder", "checkBitmapConfig error ${it}")
            }.getOrNull()?.takeIf {
                it.config == Bitmap.Config.RGB_565 || it.config == Bitmap.Config.ARGB_8888
            } ?: return null
        } else {
            sourceBitmap
        }
        return bitmap
    }

    /**
     * 获取矩形四点坐标
     *
     * @param bitmap 画面中的bitmap
     * @return QuadBox 区域四点坐标
     */
    @JvmStatic
    fun detectDocument(bitmap: Bitmap): QuadBox? {
        val bmp = checkBitmapConfig(bitmap) ?: return null
        // Loading and detection share one lock, so detections on this path do not overlap with
        // each other or with release.
        return synchronized(this) {
            loadModel()
            rectifier?.docDetectAndRectify(bmp, 0)
        }
    }

    /**
     * 智能获取矩形四点坐标
     *
     * @param bitmap 画面中的bitmap
     * @param prevPts 上一次的边框位置
     * @return QuadBox 区域四点坐标
     */
    @JvmStatic
    fun detectAndSmartRectify(bitmap: Bitmap, prevPts: IntArray): QuadBox? {
        val bmp = checkBitmapConfig(bitmap) ?: return null
        return synchronized(this) {
            loadModel()
            rectifier?.docDetectAndSmartRectify(bmp, prevPts, 0)
        }
    }

    /**
     * 给代理返回的byte[] 进行获取矩形四点坐标操作
     *
     * @param data 字节数据
     * @param width 宽度
     * @param height 高度
     * @param isCropRotate 是否裁剪旋转
     * @param isCropSize 是否裁剪大小
     * @return IntArray 获取区域四点坐标
     */
    @JvmStatic
    fun docDetectByteWithTrackPro(
        data: ByteArray,
        width: Int,
        height: Int,
        isCropRotate: Boolean,
        isCropSize: Boolean
    ): IntArray? {
        // Model loading still takes the object's lock inside ensureModelLoaded; a null rectifier
        // makes the result null.
        return rateLimitManager.execute {
            ensureModelLoaded()
            getRectifier()?.docDetectByteWithTrackPro(data, width, height, isCropRotate, isCropSize)
        }
    }

    /**
     * 获取边框点坐标
     *
     * @param bitmap 画面中的bitmap
     * @return IntArray 边框点坐标
     */
    @JvmStatic
    fun detectPoint(bitmap: Bitmap): IntArray? {
        val bmp = checkBitmapConfig(bitmap) ?: return null
        return synchronized(this) {
            loadModel()
            rectifier?.docDetectPoint(bmp, 0)
        }
    }

    /**
     * 裁切并根据边框校正位置
     *
     * @param bitmap 画面中的bitmap
     * @param pointArr 边框坐标点
     * @return 校正后的bitmap
     */
    @JvmStatic
    fun rectifyByPoint(bitmap: Bitmap, pointArr: IntArray?): Bitmap? {
        // A missing point array returns null before any bitmap copy or model load.
        if (pointArr == null) return null
        val bmp = checkBitmapConfig(bitmap) ?: return null
        loadModel()
        return rectifier?.docRectifyByPoint(bmp, pointArr)
    }

    @JvmStatic
    private fun loadModel() {
        synchronized(this) {
            // Checked inside the lock so concurrent first calls create and initialise the model
            // only once.
            if (rectifier == null) {
                logStart("DocRectifier", "start initModelSync")
                rectifier = DocRectifier.getInstance()
                rectifier?.initModelSync(AppContextHolder.getAppContext())
                logEnd("DocRectifier", "end initModelSync")
            }
        }
    }

    /**
     * 释放模型资源
     */
    @JvmStatic
    fun release() {
        synchronized(this) {
            // Clearing the field lets a later call reload the model; if releaseModel throws, the
            // error is logged and the field keeps its old value.
            runCatching {
                rectifier?.releaseModel()
                rectifier = null
            }.onFailure {
                DocScannerLog.e("DocRectifierHolder", "release error ${it.message}")
            }
        }
    }
}
