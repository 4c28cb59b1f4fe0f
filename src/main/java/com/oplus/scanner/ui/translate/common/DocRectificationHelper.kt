/*
 * Detects a document's corner points in a bitmap, produces a rectified image and a small icon, and
 * computes an outline clipped to the image bounds. createDetectData runs detection in a new
 * coroutine on Dispatchers.Default, waits on a latch for up to `timeout` seconds, then falls back
 * to a supplied or full-frame quad when nothing usable arrives. It then hands off to
 * decodeResultBimap, which rectifies and builds the icon in the same way. In both methods the
 * worker writes its results only inside publishWhileWaited, and the caller calls stopWaiting right
 * after its timed await. buildRenderList and getIntersection are separate pure geometry used for
 * drawing the outline.
 */
package com.oplus.scanner.ui.translate.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.publishWhileWaited
import com.oplus.scanner.common.utils.stopWaiting
import com.oplus.scanner.ui.translate.TranslateDimenIds
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocRectificationHelper {

    /**
     * 检测文档边框
     * @param bitmap 输入图像
     * @param timeout 检测超时时间，单位秒
     * @param defaultRect 默认检测结果
     * @return 检测结果
     */
    suspend fun createDetectData(bitmap: Bitmap?, timeout: Long = 5, defaultRect: IntArray? = null): DetectDocumentData? {
        // A null bitmap returns null without starting any detection.
        if (bitmap == null) return null
        val w = bitmap.width
        val h = bitmap.height
        // These two are written by the worker coroutine and read by the caller once the wait ends;
        // they start null so a timeout leaves them unset.
        var borderRect: IntArray? = null
        var rectifyBitmap: Bitmap? = null
        LogUtils2.logDebug("DocRectificationHelper", "doc border detect")
        val borderDetectLatch = CountDownLatch(1)
        // A fresh CoroutineScope is not a child of the caller, so cancelling the caller does not
        // cancel this detection work.
        CoroutineScope(Dispatchers.Default).launch {
            var autoRectify = false
            var detectedRect: IntArray? = null
            var detectedBitmap: Bitmap? = null
            // With a hint quad, the hint-guided rectification runs first; its points and bitmap
            // win if it returns anything.
            defaultRect?.let {
                LogUtils2.logDebug("DocRectificationHelper", "DocRectification_, ${defaultRect.toList()} w=$w h=$h")
                val rectifyResult = DocRectifierHolder.detectAndSmartRectify(bitmap, it)
                if (rectifyResult != null) {
                    autoRectify = true
                    detectedRect = rectifyResult.points
                    detectedBitmap = rectifyResult.bitmap
                }
            }
            // Reached when there is no hint or the hinted attempt returned null; plain detection
            // is the second chance.
            if (!autoRectify) {
                val rectifyResult = DocRectifierHolder.detectAndRectify(bitmap)
                if (rectifyResult != null) {
                    autoRectify = true
                    detectedRect = rectifyResult.points
                    detectedBitmap = rectifyResult.bitmap
                }
            }
            LogUtils2.logDebug("DocRectificationHelper", "detect border finished, ${detectedRect?.toList()} prevPts=${defaultRect?.toList()}")
            borderDetectLatch.publishWhileWaited {
                borderRect = detectedRect
                rectifyBitmap = detectedBitmap
            }
        }
        // The wait ends at the timeout even if detection is still running; a later result is then
        // discarded. A still-null `borderRect` falls through to the full-frame fallback below.
        withContext(Dispatchers.Default) { borderDetectLatch.await(timeout, TimeUnit.SECONDS) }
        borderDetectLatch.stopWaiting()

        when (val it = borderRect) {
            null -> {
                // The fallback quad lists corners as top-left, top-right, bottom-right,
                // bottom-left; for w=100, h=50 it is [0,0,100,0,100,50,0,50]. The rectified bitmap
                // is dropped so it cannot pair with a quad it did not come from.
                borderRect = defaultRect ?: intArrayOf(0, 0, w, 0, w, h, 0, h)
                rectifyBitmap = null
                LogUtils2.logWarn("DocRectificationHelper", "detect border null")
            }
            else -> {
                // A detected quad whose first corner is exactly (0,0) is treated as unusable and
                // replaced in the same way as a null result.
                if (it[0] == 0 && it[1] == 0) {
                    borderRect = defaultRect ?: intArrayOf(0, 0, w, 0, w, h, 0, h)
                    rectifyBitmap = null
                    LogUtils2.logWarn("DocRectificationHelper", "detect border it[0] it[1] == 0")
                }
            }
        }
        // After the fallbacks, a first corner at (0,0) means the full-frame quad or a hint
        // starting at the origin. No rectification runs; the original image is returned with an
        // icon and a null rectified image.
        borderRect?.let {
            if (it[0] == 0 && it[1] == 0) {
                LogUtils2.logDebug("DocRectificationHelper", "doc border detect")
                return DetectDocumentData(bitmap, createIconBitmap(bitmap), null, it)
            }
        }
        LogUtils2.logDebug("DocRectificationHelper", "doc border detect")
        // A non-null rectifyBitmap here is the detector's own output and is reused. Otherwise
        // decodeResultBimap rectifies from the points, for example a hint quad whose first corner
        // is not (0,0).
        return decodeResultBimap(bitmap, rectifyBitmap, borderRect, timeout)
    }

    /**
     * 检测文档边框
     * @param bitmap 输入图像
     * @param defaultRect 默认检测结果
     * @return 检测结果
     */
    suspend fun createDetectDataDefault(bitmap: Bitmap?, defaultRect: IntArray?) : DetectDocumentData? {
        // Uses the default 5 second timeout for both the detection wait and the later
        // rectification wait.
        return createDetectData(bitmap, defaultRect = defaultRect)
    }

    /**
     * 解码结果
     * @param bitmap 原图
     * @param rectifyBitmap 矫正后的图
     * @param borderRect 检测框点坐标
     * @param timeout 超时时间，单位秒
     * @return 检测结果
     */
    suspend fun decodeResultBimap(bitmap: Bitmap, rectifyBitmap: Bitmap?, borderRect: IntArray?, timeout: Long): DetectDocumentData {
        LogUtils2.logDebug("DocRectificationHelper", "doc rectify")
        var resultRectifyBitmap: Bitmap? = null  // 最终的矫正后的图
        var renderIconBitmap: Bitmap? = null  // 最终的矫正后的图的缩略图
        // Same latch handoff as in createDetectData, so this stage can also take up to `timeout`
        // seconds.
        val bitmapDecodeLatch = CountDownLatch(1)
        CoroutineScope(Dispatchers.Default).launch {
            LogUtils2.logDebug("DocRectificationHelper", "doc rectify")
            // Prefers a bitmap that is already rectified. Otherwise it rectifies by the points,
            // and yields null when there are no points or the rectifier fails.
            val rectified = if (rectifyBitmap == null) {
                if (borderRect != null) rectifyDocument(bitmap, borderRect)
                else null
            } else {// 已经被矫正过
                rectifyBitmap
            }
            val icon = rectified?.let { createIconBitmap(it) }
            LogUtils2.logDebug("DocRectificationHelper", "doc rectify")
            bitmapDecodeLatch.publishWhileWaited {
                resultRectifyBitmap = rectified
                renderIconBitmap = icon
            }
        }
        withContext(Dispatchers.Default) { bitmapDecodeLatch.await(timeout, TimeUnit.SECONDS) }
        bitmapDecodeLatch.stopWaiting()
        LogUtils2.logDebug("DocRectificationHelper", "doc rectify")
        // If rectification failed or missed the timeout, the original full-size bitmap stands in
        // for both the icon and the rectified image.
        return resultRectifyBitmap?.let { DetectDocumentData(bitmap, renderIconBitmap, it, borderRect) }
            ?: DetectDocumentData(bitmap, bitmap, bitmap, borderRect)
    }

    /**
     * 根据4个点的坐标， 矫正图片
     * @param bitmap 原图
     * @param points 检测框点坐标
     * @return 矫正后的图
     */
    private fun rectifyDocument(bitmap: Bitmap, points: IntArray): Bitmap? {
        val rectifyImgStartTime = System.currentTimeMillis()
        // Returns null on failure; the elapsed time is logged either way.
        val result = DocRectifierHolder.rectifyByPoint(bitmap, points)
        LogUtils2.logDebug("DocRectificationHelper", "rectify doc time:${System.currentTimeMillis() - rectifyImgStartTime}ms")
        result?.let {
            LogUtils2.logDebug("DocRectificationHelper", "doc result size(${it.width},${it.height})")
        }
        return result
    }

    /**
     * 创建图标图像
     */
    private fun createIconBitmap(bitmap: Bitmap): Bitmap {
        val res = SdkContextHolder.getContext().resources
        val minSize = res.getDimensionPixelSize(TranslateDimenIds.translateIconSize) // 图标较短边的尺寸
        // Scales so the shorter side equals the icon size. For example, a 400x300 bitmap with a
        // 60px size gives scale 0.2 and a 80x60 icon.
        val scale = minSize.toFloat() / minOf(bitmap.width, bitmap.height) // 计算比例因子，宽度和高度的最小值确定比例
        val iconWidth = (bitmap.width * scale).toInt()
        val iconHeight = (bitmap.height * scale).toInt()
        // RGB_565 has no alpha channel, so any transparency in the source is lost in the icon.
        val scaledBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.RGB_565) // 创建缩放后的 Bitmap
        val canvas = Canvas(scaledBitmap) // 使用 Canvas 将原始 Bitmap 绘制到缩放后的 Bitmap
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, scaledBitmap.width, scaledBitmap.height), null)
        return scaledBitmap
    }

    companion object {
        /**
         * 构建渲染列表。这里的边框线可能超出图像范围，需要矫正越界的线段
         * @param array 4点坐标数组，x1, y1, x2, y2, x3, y3, x4, y4
         * @param w 图像宽度
         * @param h 图像高度
         * @param renderList 输出的渲染列表
         */
        fun buildRenderList(array: IntArray, w: Int, h: Int, renderList: ArrayList<IntArray>) {
            // The list is cleared first, so it holds only this quad's points. Each corner inside
            // the bounds adds one point, and each corner outside adds up to two, giving between 4
            // and 8 points before null intersections are dropped.
            renderList.clear()
            val x1 = array[0]
            val y1 = array[1]
            val x2 = array[2]
            val y2 = array[3]
            val x3 = array[4]
            val y3 = array[5]
            val x4 = array[6]
            val y4 = array[7]
            // Corner 1 is tested only against the left and top borders, and x before y. A corner
            // out on both sides is therefore clipped against the left border only. Example with
            // h=100: x1=-10, y1=0, x2=90, y2=0 clips edge 1-2 at (0,0).
            when {
                x1 < 0 -> {
                    getIntersection(x1, y1, x4, y4, 0, 0, 0, h)?.let {
                        renderList.add(it) // 与y轴的交点
                    }
                    getIntersection(x1, y1, x2, y2, 0, 0, 0, h)?.let {
                        renderList.add(it) // 与y轴的交点
                    }
                }
                y1 < 0 -> {
                    getIntersection(x1, y1, x4, y4, 0, 0, w, 0)?.let {
                        renderList.add(it)
                    }
                    getIntersection(x1, y1, x2, y2, 0, 0, w, 0)?.let {
                        renderList.add(it)
                    }
                }
                else -> renderList.add(intArrayOf(x1, y1))
            }

            when {
                // Corner 2 is tested only against the right border, then the top. Its two edges,
                // 1-2 and 2-3, are cut where they cross that border.
                x2 > w -> {
                    getIntersection(x1, y1, x2, y2, w, 0, w, h)?.let {
                        renderList.add(it)
                    }
                    getIntersection(x2, y2, x3, y3, w, 0, w, h)?.let {
                        renderList.add(it)
                    }
                }
                y2 < 0 -> {
                    getIntersection(x1, y1, x2, y2, 0, 0, w, 0)?.let {
                        renderList.add(it) // 与x轴的交点
                    }
                    getIntersection(x2, y2, x3, y3, 0, 0, w, 0)?.let {
                        renderList.add(it) // 与x轴的交点
                    }
                }
                else -> renderList.add(intArrayOf(x2, y2))
            }

            when {
                // Corner 3 is tested only against the right border, then the bottom, cutting edges
                // 2-3 and 3-4.
                x3 > w -> {
                    getIntersection(x2, y2, x3, y3, w, 0, w, h)?.let {
                        renderList.add(it)
                    }
                    getIntersection(x3, y3, x4, y4, w, 0, w, h)?.let {
                        renderList.add(it)
                    }
                }
                y3 > h -> {
                    getIntersection(x2, y2, x3, y3, 0, h, w, h)?.let {
                        renderList.add(it)
                    }
                    getIntersection(x3, y3, x4, y4, 0, h, w, h)?.let {
                        renderList.add(it)
                    }
                }
                else -> renderList.add(intArrayOf(x3, y3))
            }

            when {
                // Corner 4 is tested only against the left border, then the bottom, cutting edges
                // 3-4 and 1-4. This closes the outline back toward corner 1.
                x4 < 0 -> {
                    getIntersection(x3, y3, x4, y4, 0, 0, 0, h)?.let {
                        renderList.add(it)
                    }
                    getIntersection(x1, y1, x4, y4, 0, 0, 0, h)?.let {
                        renderList.add(it) // 与y轴的交点
                    }
                }
                y4 > h -> {
                    getIntersection(x3, y3, x4, y4, 0, h, w, h)?.let {
                        renderList.add(it)
                    }
                    getIntersection(x1, y1, x4, y4, 0, h, w, h)?.let {
                        renderList.add(it)
                    }
                }
                else -> renderList.add(intArrayOf(x4, y4))
            }
        }

        /**
         * 计算两条线的交点，求出来的交点可能超出第一条线的范围，需要判断了再使用
         * @param x1 第一条线的起点x坐标
         * @param y1 第一条线的起点y坐标
         * @param x2 第一条线的终点x坐标
         * @param y2 第一条线的终点y坐标
         * @param x3 第二条线的起点x坐标
         * @param y3 第二条线的起点y坐标
         * @param x4 第二条线的终点x坐标
         * @param y4 第二条线的终点y坐标
         * @return 交点的坐标，如果两条线没有交点，则返回null
         */
        private fun getIntersection(x1: Int, y1: Int, x2: Int, y2: Int, x3: Int, y3: Int, x4: Int, y4: Int): IntArray? {
            val xd1 = (x2 - x1).toDouble()
            val yd1 = (y2 - y1).toDouble()
            val xd2 = (x4 - x3).toDouble()
            val yd2 = (y4 - y3).toDouble()
            // k1 is the cross product of the two direction vectors. Zero means the lines are
            // parallel or one of them has zero length, so there is no single crossing point.
            val k1 = xd1 * yd2 - yd1 * xd2
            if (k1 == 0.0) {
                LogUtils2.logDebug("DocRectificationHelper", "getIntersection, two line is no cross")
                return null
            }
            // t is the position along the first line, from (x1,y1) at 0 to (x2,y2) at 1. In the
            // clipping example above, t = (10*100 - 0) / 10000 = 0.1, which gives (-10 + 100*0.1,
            // 0) = (0,0).
            val t = ((x3 - x1) * yd2 - (y3 - y1) * xd2) / k1
            // toInt truncates toward zero, so fractional crossings lose up to one pixel.
            return intArrayOf(
                (x1 + xd1 * t).toInt(),
                (y1 + t * yd1).toInt(),
            )
        }
    }
}
