package com.oplus.scanengine.detector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.utils.BitmapUtil
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.runNotUi

/**
 * 模型入口
 */
class Detector private constructor() {

    companion object {

        const val TAG: String = "Detector"

        /**
         * Built on first access; the SYNCHRONIZED lazy makes concurrent first calls from several
         * threads still get one shared instance.
         */
        val instance: Detector by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LogUtils.d(TAG, "Detector instance")
            Detector()
        }
    }

    /**
     * 检测bitmap的方法
     *
     * @param context  上下文信息
     * @param bitmap   预测bitmap
     * @param callBack 回调接口
     */
    fun detect(context: Context, bitmap: Bitmap, callBack: DetectCallBack) {
        // Uses a zoom of 1.0, meaning the camera is not zoomed.
        detect(context, bitmap, callBack, 1.0f)
    }

    /**
     * 根据检测框预测最大缩放倍率
     *
     * @param rect 检测框
     * @param screenCenterX 屏幕的中心X轴
     * @param screenCenterY 屏幕的中心Y轴
     * @return 最大缩放倍率
     */
    fun maxZoomScale(rect: Rect, screenCenterX: Int, screenCenterY: Int): Int {
        LogUtils.d(TAG, "predict maxZoomScale by rect")
        return ScalerManager.predictScaledByRect(rect, screenCenterX, screenCenterY)
    }

    /**
     * 检测bitmap的方法
     *
     * @param context  上下文信息
     * @param bitmap   预测bitmap
     * @param callBack 回调接口
     * @param currentZoom 当前界面的相机缩放比例
     */
    fun detect(
        context: Context,
        bitmap: Bitmap,
        callBack: DetectCallBack,
        currentZoom: Float
    ) {
        // Conversion and inference run inside this block, so callBack is invoked from here and not
        // on the caller's stack.
        runNotUi {
            // Inference gets an ARGB_8888 bitmap. If the conversion gives null or a recycled
            // bitmap, the call logs an error and reports failure.
            val newBitmap: Bitmap? = BitmapUtil.bitmapToARGB888(bitmap)
            if (newBitmap != null && !newBitmap.isRecycled) {
                val detector: DetectManager? = DetectManager.get(context.applicationContext)
                val result: ArrayList<DetectData>? = detector?.detectImageByBitmap(newBitmap, currentZoom)
                // An empty list is reported as failure, the same as null, so onSuccess never
                // receives an empty list.
                if (result != null && result.size != 0) {
                    callBack.onSuccess(result)
                } else {
                    callBack.onFailed()
                }
            } else {
                // On this path onFailed is called.
                LogUtils.e(TAG, "newBitmap is error")
                callBack.onFailed()
            }
        }
    }

    /**
     * 检测bytes的方法
     *
     * @param context  上下文信息
     * @param bytes    预测bytes
     * @param width    bytes对应宽
     * @param height   bytes对应高
     * @param callBack 回调接口
     */
    fun detect(
        context: Context,
        bytes: ByteArray,
        width: Int,
        height: Int,
        callBack: DetectCallBack
    ) {
        detect(context, bytes, width, height, callBack, 1.0f)
    }

    /**
     * 根据单个识别对象预测最大缩放倍率
     *
     * @param data 识别对象
     * @param screenCenterX 屏幕的中心X轴
     * @param screenCenterY 屏幕的中心Y轴
     * @return 最大缩放倍率
     */
    fun maxZoomScale(data: DetectData, screenCenterX: Int, screenCenterY: Int): Int {
        LogUtils.d(TAG, "predict maxZoomScale by one")
        return ScalerManager.predictScaledByRect(data.rect, screenCenterX, screenCenterY)
    }

    /**
     * 检测bytes的方法
     *
     * @param context  上下文信息
     * @param bytes    预测bytes
     * @param width    bytes对应宽
     * @param height   bytes对应高
     * @param callBack 回调接口
     * @param currentZoom 当前界面的相机缩放比例
     */
    fun detect(
        context: Context, bytes: ByteArray,
        width: Int, height: Int, callBack: DetectCallBack, currentZoom: Float
    ) {
        runNotUi {
            val detector: DetectManager? = DetectManager.get(context.applicationContext)
            val result: ArrayList<DetectData>? =
                detector?.detectImageByByteArray(context, bytes, width, height, currentZoom)
            // Same rule as the bitmap path: null or an empty list goes to onFailed.
            if (result != null && result.size != 0) {
                callBack.onSuccess(result)
            } else {
                callBack.onFailed()
            }
        }

    }

    /**
     * 根据识别对象集合预测最大缩放倍率，取各对象中的最小值
     *
     * @param list 识别对象集合
     * @param screenCenterX 屏幕的中心X轴
     * @param screenCenterY 屏幕的中心Y轴
     * @return 最大缩放倍率
     */
    fun maxZoomScale(list: ArrayList<DetectData>, screenCenterX: Int, screenCenterY: Int): Int {
        LogUtils.d(TAG, "predict maxZoomScale by list")
        val listSize: Int = list.size
        var maxValue = 0
        for (index in 0 until listSize) {
            val item: DetectData = list[index]
            val temp: Int = ScalerManager.predictScaledByRect(
                item.rect, screenCenterX, screenCenterY
            )
            // 0 means no value yet, so the result is the smallest prediction in the list. For
            // example, 40, 25 and 60 give 25. An empty list returns 0, and an item that predicts 0
            // is replaced by the next one.
            if ((maxValue == 0) || temp < maxValue) {
                maxValue = temp
            }
        }
        LogUtils.d(TAG, "maxZoomScale :$maxValue")
        return maxValue
    }
}
