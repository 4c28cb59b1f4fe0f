package com.oplus.scanengine.detector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.utils.LogUtils

object ExtremeSceneUtils {

    const val TAG = "ExtremeSceneUtils"

    /**
     * 检测当前环境是否黑暗场景
     *
     * @param context   应用环境
     * @param bitmap    bitmap对象
     * @param entity    模型检测的图片数组
     * @return 返回Boolean  true: 黑暗环境   false:非黑暗环境
     */
    fun isDarkEnvironment(context: Context, bitmap: Bitmap?, entity: ByteArrayEntity?): Boolean {
        val detector: DetectManager? = DetectManager.get(context)
        // When no DetectManager is available, the scene counts as not dark.
        return detector?.checkDarkEnvironment(bitmap, entity) ?: false
    }

    /**
     * 检测识别题目是否路斜角度
     *
     * @param rect  检测框
     * @return 返回Boolean  true: 路斜角度   false:非路斜角度
     */
    fun isSlopeAngle(rect: Rect): Boolean {
        val w: Int = rect.right - rect.left
        val h: Int = rect.bottom - rect.top
        // An empty or inverted rect counts as not slanted. This also keeps the ratio below from
        // dividing by zero.
        if ((w <= 0) || (h <= 0)) {
            return false
        }
        //在此只考虑图片矩形小值占大值比较的情况
        val value: Float = if (w > h) (h * 1.0f / w) else (w * 1.0f / h)
        LogUtils.d(TAG, "checkSlopeType: value -> $value")
        // 短边与长边之比不大于0.6视为路斜角度
        return (value <= 0.6)
    }

    /**
     * 根据检测框占比判断是否超远场景
     *
     * @param currentZoom       当前界面的相机缩放比例，-1f时直接视为超远场景
     * @param rect              检测框
     * @param c_width           view的width
     * @param c_height          view的height
     * @return 返回Boolean  true: 超远场景   false:非超远场景
     */
    fun isSuperFarScene(currentZoom: Float, rect: Rect, c_width: Int, c_height: Int): Boolean {
        LogUtils.d(TAG, "checkRouteType: currentZoom -> $currentZoom")
        val areaRatio: Float = checkAreaRatio(rect, c_width, c_height)
        // -1 always means super far. Below 2x is never super far. From 2x to 3x the box must cover
        // at most 0.9% of the view, and from 3x to 4x at most 1.8%. At 4x and above it is always
        // super far. NaN matches none of these and falls to else, giving false.
        return when {
            currentZoom == -1.0f -> { // 超远场景
                return true
            }
            currentZoom < 2.0 -> { // 非超远场景
                return false
            }
            currentZoom < 3.0 -> {
                areaRatio <= 0.009
            }
            currentZoom < 4.0 -> {
                areaRatio <= 0.018
            }
            currentZoom >= 4.0 -> { // 超远场景
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * 计算检测框面积占界面面积的比例
     *
     * @param rect              检测框
     * @param c_width           view的width
     * @param c_height          view的height
     * @return 框面积大小与界面大小的占比，检测框无效时返回0
     */
    private fun checkAreaRatio(rect: Rect, c_width: Int, c_height: Int): Float {
        val w: Int = rect.right - rect.left
        val h: Int = rect.bottom - rect.top
        if ((w <= 0) || (h <= 0)) {
            return 0.0f
        }
        // For example, a 60x60 box in a 1000x2000 view gives 3600 / 2,000,000 = 0.0018.
        val value: Float = (w * h * 1.0f / c_width / c_height)
        LogUtils.d(TAG, "checkAreaRatio: ratio -> $value")
        return value
    }
}
