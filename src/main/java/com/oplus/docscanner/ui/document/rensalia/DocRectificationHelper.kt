/*
 * Finds a document's four corner points in a bitmap and produces a rectified image and a scaled
 * preview. Each step runs in its own background coroutine, and the caller waits for it on a
 * CountDownLatch with a timeout. createDetectData first tries smart detection seeded with preset
 * points, falls back to basic detection, and then to preset or full-image corners. It passes the
 * chosen corners to decodeResultBimap, which rectifies (unless detection already returned a
 * bitmap) and scales the result under a second latch. docDetectPointArray runs the same detection
 * but returns only the corners, and the companion functions clip a quad's edges to a template
 * rectangle for drawing.
 */
package com.oplus.docscanner.ui.document.rensalia

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.coloros.docrectification.QuadBox
import app.log.DocScannerLog
import com.oplus.docscanner.app.res.DimenResources
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import com.oplus.docscanner.ui.document.mainpage.common.DocRectifierHolder
import com.oplus.scanner.common.utils.publishWhileWaited
import com.oplus.scanner.common.utils.stopWaiting
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocRectificationHelper {

    /**
     * Returns null when DocRectifierHolder.rectifyByPoint returns null; the size log is then
     * skipped but the timing is still logged.
     */
    private fun rectifyBitmap(bitmap: Bitmap, prevPts: IntArray): Bitmap? {
        val t = System.currentTimeMillis()
        val bm = DocRectifierHolder.rectifyByPoint(bitmap, prevPts)
        DocScannerLog.debug(TAG, "rectify doc time:${System.currentTimeMillis() - t}ms")
        if (bm != null) {
            DocScannerLog.debug(TAG, "doc result size(${bm.width},${bm.height})")
        }
        return bm
    }

    private fun scaleBitmap(origin: Bitmap): Bitmap {
        val shortSide = AppContextHolder.getAppContext()
            .resources
            .getDimensionPixelSize(DimenResources.DOC_PREVIEW_SIZE)

        // Scales so the shorter side becomes DOC_PREVIEW_SIZE pixels and keeps the aspect ratio,
        // e.g. 3000x4000 with a 600 px size gives ratio 0.2 and 600x800; the same path also
        // upscales small images.
        val ratio = shortSide / min(origin.width, origin.height).toFloat()

        val newWidth = (origin.width * ratio).toInt()
        val newHeight = (origin.height * ratio).toInt()

        // Sizes are truncated by toInt, and RGB_565 drops any alpha channel from the source.
        val bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)

        // The source rect covers the whole original and the destination covers the whole new
        // bitmap, so drawBitmap stretches the full image into it.
        val matrix = Rect(0, 0, origin.width, origin.height)
        val dest = Rect(0, 0, bitmap.width, bitmap.height)
        canvas.drawBitmap(origin, matrix, dest, null)

        return bitmap
    }

    /**
     * @param bitmap 文档图片
     * @param prevPts 预设边框坐标
     * @param timeOut 检测超时时长
     */
    suspend fun createDetectData(
        bitmap: Bitmap?,
        timeOut: Long = 5,
        prevPts: IntArray? = null,
    ): DetectDocumentData? {
        // A null bitmap returns null before any coroutine is launched.
        if (bitmap == null) return null

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        // Written by the worker only inside publishWhileWaited and read by this function only
        // after the wait ends.
        var pts: IntArray? = null
        var resultBitmap: Bitmap? = null

        TaskTimeLogger.logStart(DetectRectLog, "start, size($bitmapWidth,$bitmapHeight)")

        //等待图像边框检测完成
        val countDownLatch = CountDownLatch(1)
        // Launched in a new scope that is not tied to the caller, so cancelling the caller does
        // not cancel detection, and the work may keep running past the timeout.
        CoroutineScope(Dispatchers.Default).launch {
            var rst: QuadBox? = null
            var detectedPts: IntArray? = null
            var detectedBitmap: Bitmap? = null

            // With preset points, smart detection runs first; a null result leaves rst null so the
            // basic detection below runs.
            if (prevPts != null) {
                DocScannerLog.debug(TAG, "${DocRectificationLog}, ${prevPts.toList()} w=$bitmapWidth h=$bitmapHeight")
                rst = DocRectifierHolder.detectAndSmartRectify(bitmap, prevPts)
                if (rst != null) {
                    detectedPts = rst!!.points
                    detectedBitmap = rst!!.bitmap
                }
            }

            // 如果智能矫正结果无效，降级使用基础检测
            if (rst == null) {
                rst = DocRectifierHolder.detectDocument(bitmap)
                if (rst != null) {
                    detectedPts = rst!!.points
                    detectedBitmap = rst!!.bitmap
                }
            }


            val newPts = detectedPts?.toList()
            val oldPts = prevPts?.toList()

            DocScannerLog.debug(TAG, "detect border finished, $newPts prevPts=$oldPts")

            // Points and bitmap are published together in one block, so the caller sees either
            // both from this run or neither.
            countDownLatch.publishWhileWaited {
                pts = detectedPts
                resultBitmap = detectedBitmap
            }
        }

        // Waiting on Dispatchers.Default keeps the suspending caller's thread free. Here timeOut
        // is in seconds, and the await result is ignored: a timeout is handled like a detection
        // that produced nothing.
        withContext(Dispatchers.Default) {
            countDownLatch.await(timeOut, TimeUnit.SECONDS)
        }
        // Closing the latch makes a late detection result be discarded.
        countDownLatch.stopWaiting()

        //在线程检测完成后的处理
        if (pts == null) {
            // Fallback corners are the preset points, or else the full image in the order
            // top-left, top-right, bottom-right, bottom-left, e.g. 100x200 gives
            // [0,0,100,0,100,200,0,200]. The detected bitmap is cleared so rectification is redone
            // from these points.
            pts = prevPts ?: intArrayOf(0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight)
            resultBitmap = null
            DocScannerLog.warn(TAG, "detect border null")
        } else if (pts!![0] == 0 && pts!![1] == 0) {
            pts = prevPts
                ?: intArrayOf(0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight)
            resultBitmap = null
            DocScannerLog.warn(TAG, "detect border it[0] it[1] == 0")
        }

        // pts is never null here. Corners starting at (0,0), as in the full-image default, skip
        // rectification: the original serves as source and output, with a scaled copy as icon.
        if (pts != null && pts!![0] == 0 && pts!![1] == 0) {
            TaskTimeLogger.logEnd(DetectRectLog, "detect null!")
            return DetectDocumentData(bitmap, scaleBitmap(bitmap), bitmap, pts)
        }

        TaskTimeLogger.logEnd(DetectRectLog, "finished, ${pts?.toList()}")

        // resultBitmap is non-null only when detection supplied its own bitmap; otherwise
        // decodeResultBimap rectifies from pts.
        return decodeResultBimap(bitmap, resultBitmap, pts, timeOut)
    }

    /**
     * 获取有效的DetectDocumentData数据
     *
     * @param bitmap 需要处理的原始位图
     * @param outBitmap 已处理好的位图，如果为null则需要重新处理
     * @param pts 文档检测的四个角点坐标
     * @param timeOut 处理超时时间（秒）
     * @return 已处理好的DetectDocumentData对象
     */
    suspend fun decodeResultBimap(
        bitmap: Bitmap,
        outBitmap: Bitmap?,
        pts: IntArray?,
        timeOut: Long
    ): DetectDocumentData {
        var resultBitmap: Bitmap? = null
        var renderIcon: Bitmap? = null
        //等待图像矫正完成
        TaskTimeLogger.logStart(DocRectifyLog, "start")

        val countDownLatch = CountDownLatch(1)
        CoroutineScope(Dispatchers.Default).launch {
            TaskTimeLogger.logStart(DocRectifyLog, "rectify bitmap start")

            // When outBitmap is null, pts must be non-null, because it is unwrapped with !! inside
            // the worker.
            val rectified = if (outBitmap == null) {
                rectifyBitmap(bitmap, pts!!)
            } else {
                outBitmap
            }

            // The icon is a scaled copy of the rectified image, made with the same short-side rule
            // as scaleBitmap.
            val icon = rectified?.let { scaleBitmap(it) }

            TaskTimeLogger.logStart(DocRectifyLog, "rectify bitmap=$rectified")
            countDownLatch.publishWhileWaited {
                resultBitmap = rectified
                renderIcon = icon
            }
        }

        withContext(Dispatchers.Default) {
            countDownLatch.await(timeOut, TimeUnit.SECONDS)
        }
        // Closing the latch makes a late rectification result be discarded.
        countDownLatch.stopWaiting()

        //图像矫正完成后的处理
        TaskTimeLogger.logEnd(DocRectifyLog, "finished")

        // If rectification timed out or returned null, the original fills all three bitmap slots,
        // so the icon is then unscaled.
        val data = resultBitmap?.let {
            DetectDocumentData(bitmap, renderIcon, it, pts)
        } ?: DetectDocumentData(bitmap, bitmap, bitmap, pts)

        return data
    }

    /**
     * 使用默认超时时长创建DetectDocumentData对象
     *
     * @param bitmap 需要处理的原始位图
     * @param prevPts 预设的文档检测角点坐标
     * @return DetectDocumentData对象
     */
    suspend fun createDetectDataDefault(
        bitmap: Bitmap?,
        prevPts: IntArray?,
    ): DetectDocumentData? {
        // Uses the default five-second timeout of createDetectData.
        return createDetectData(bitmap, prevPts = prevPts)
    }


    /**
     * Same detection as createDetectData, but the fallback is detectPoint, which yields points
     * only. timeOut is in milliseconds (default 1500). Every branch below leaves pts non-null, so
     * the nullable return type never carries null.
     */
    suspend fun docDetectPointArray(
        bitmap: Bitmap,
        timeOut: Long = 1500,
        prevPts: IntArray? = null,
    ): IntArray? {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        var pts: IntArray? = null

        TaskTimeLogger.logStart(DetectRectLog, "start, size($bitmapWidth,$bitmapHeight)")

        //等待图像边框检测完成
        val countDownLatch = CountDownLatch(1)
        CoroutineScope(Dispatchers.Default).launch {
            var rst: QuadBox? = null
            var detectedPts: IntArray? = null
            if (prevPts != null) {
                // 使用智能矫正接口（带预设点）
                rst = DocRectifierHolder.detectAndSmartRectify(bitmap, prevPts)
                if (rst != null) {
                    detectedPts = rst.points
                }
            }

            // 如果智能矫正结果无效，降级使用基础检测
            if (rst == null) {
                val result = DocRectifierHolder.detectPoint(bitmap)
                if (result != null) {
                    detectedPts = result
                }
            }

            // Unlike createDetectData, this publishes before logging, so the log line may appear
            // after the caller has already continued.
            countDownLatch.publishWhileWaited {
                pts = detectedPts
            }
            val newPts = detectedPts?.toList()
            val oldPts = prevPts?.toList()
            DocScannerLog.debug(TAG, "detect border finished, $newPts prevPts=$oldPts")
        }

        withContext(Dispatchers.Default) {
            countDownLatch.await(timeOut, TimeUnit.MILLISECONDS)
        }
        // Closing the latch makes a late detection result be discarded.
        countDownLatch.stopWaiting()

        //在线程检测完成后的处理
        if (pts == null) {
            pts = prevPts ?: intArrayOf(0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight)
            DocScannerLog.warn(TAG, "detect border null")
        } else if (pts!![0] == 0 && pts!![1] == 0) {
            pts = prevPts
                ?: intArrayOf(0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight)
            DocScannerLog.warn(TAG, "detect border it[0] it[1] == 0")
        }

        // Logged as success even when fallback corners were used.
        TaskTimeLogger.logEnd(DetectRectLog, "detect success")

        return pts
    }

    /**
     * Exceptions from DocRectifierHolder.release are logged and swallowed, so callers never see a
     * release failure.
     */
    fun release() {
        try {
            DocRectifierHolder.release()
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "doc rectification release error! e=$e")
        }
    }

    companion object {
        private const val TAG = "DocRectificationHelper"
        /**
         * Used as the key for TaskTimeLogger start and end pairs, so logStart and logEnd must use
         * the same string.
         */
        private const val DetectRectLog = "doc border detect"
        private const val DocRectifyLog = "doc rectify"
        private const val DocRectificationLog = "DocRectification_"

        /**
         * 计算裁图线条的方法。
         *
         * @param array 顶点位置数组。
         * @param templateWidth 模板的宽。
         * @param templateHeight 模板的高。
         * @param renderList 入参，临时点列表。
         */
        fun buildRenderList(
            array: IntArray,
            templateWidth: Int,
            templateHeight: Int,
            renderList: ArrayList<IntArray>,
        ) {
            // Emits, for each corner in the order top-left, top-right, bottom-right, bottom-left,
            // either the corner itself or the points where its two adjacent edges cross one
            // template border. The list therefore holds the clipped outline in drawing order,
            // usually four to eight points, since a parallel edge yields no point.
            renderList.clear()
            //顶点坐标，四个值表示四个坐标点 左上(x,y)，右上(x,y)，右下(x,y)，左下(x,y)
            val lt_x = array[0]
            val lt_y = array[1]
            val rt_x = array[2]
            val rt_y = array[3]
            val rb_x = array[4]
            val rb_y = array[5]
            val lb_x = array[6]
            val lb_y = array[7]
            // 左上的x坐标小于0
            if (lt_x < 0) {
                // 截取左上到左下的边框的线段
                intersectLines(lt_x, lt_y, lb_x, lb_y, 0, 0, 0, templateHeight)?.let {
                    // For a corner left of x=0, both adjacent edges are cut by the left border
                    // line. E.g. lt=(-10,0) and rt=(90,0) meet x=0 at (0,0).
                    renderList.add(it)
                }
                // 截取左上到右上的边框的线段
                intersectLines(lt_x, lt_y, rt_x, rt_y, 0, 0, 0, templateHeight)?.let {
                    renderList.add(it)
                }
            } else if (lt_y < 0) {// 左上的y坐标小于0
                // 截取左上到左下的边框线段
                intersectLines(lt_x, lt_y, lb_x, lb_y, 0, 0, templateWidth, 0)
                    ?.let { renderList.add(it) }
                // 截取左上到右上的边框线段
                intersectLines(lt_x, lt_y, rt_x, rt_y, 0, 0, templateWidth, 0)
                    ?.let { renderList.add(it) }
            } else { // 左上坐标都在原图的边框内
                // x is tested before y, so a corner beyond both the left and top borders is
                // clipped only against the left border.
                renderList.add(intArrayOf(lt_x, lt_y))
            }
            // 右上的x坐标 大于 模板的宽
            if (rt_x > templateWidth) {
                // 截取左上到右上的边框线段
                intersectLines(
                    lt_x,
                    lt_y,
                    rt_x,
                    rt_y,
                    templateWidth, 0, templateWidth, templateHeight
                )?.let {
                    // A corner past the right border cuts both of its edges against the vertical
                    // line x=templateWidth.
                    renderList.add(it)
                }

                intersectLines(
                    rt_x,
                    rt_y,
                    rb_x,
                    rb_y,
                    templateWidth, 0, templateWidth, templateHeight
                )?.let {
                    renderList.add(it)
                }
            } else if (rt_y < 0) { // 右上的y坐标小于0
                // 截取左上到右上的边框线段
                intersectLines(
                    lt_x, lt_y, rt_x, rt_y,
                    0, 0, templateWidth, 0
                )?.let { renderList.add(it) }

                intersectLines(
                    rt_x, rt_y, rb_x, rb_y,
                    0, 0, templateWidth, 0
                )?.let { renderList.add(it) }
            } else {
                // Only rt_x > width and rt_y < 0 are tested; a top-right corner below the template
                // is kept as is.
                renderList.add(intArrayOf(rt_x, rt_y))
            }
            // 右下的x坐标 大于 模板的宽
            if (rb_x > templateWidth) {
                // 截取 右上到右下 的边框线段
                intersectLines(
                    rt_x,
                    rt_y, rb_x, rb_y, templateWidth, 0, templateWidth, templateHeight
                )?.let { renderList.add(it) }
                // 截取 右下到左下 的边框线段
                intersectLines(
                    rb_x,
                    rb_y, lb_x, lb_y, templateWidth, 0, templateWidth, templateHeight
                )?.let { renderList.add(it) }
            } else if (rb_y > templateHeight) { // 右下的y坐标 大于 模板的高
                // A bottom-right corner below the template has its edges cut against the bottom
                // line y=templateHeight.
                intersectLines(
                    rt_x, rt_y, rb_x,
                    rb_y, 0, templateHeight, templateWidth, templateHeight
                )?.let { renderList.add(it) }

                intersectLines(
                    rb_x,
                    rb_y,
                    lb_x, lb_y, 0, templateHeight, templateWidth, templateHeight
                )?.let { renderList.add(it) }
            } else { // 就是在原图内
                renderList.add(intArrayOf(rb_x, rb_y))
            }
            // The bottom-left corner is clipped to the left border if lb_x < 0, kept if lb_y is
            // within the height, and otherwise cut against the bottom border; lb_x beyond the
            // width is not tested.
            if (lb_x < 0) {
                intersectLines(
                    rb_x,
                    rb_y, lb_x, lb_y, 0, 0, 0, templateHeight
                )?.let { renderList.add(it) }

                intersectLines(
                    lt_x,
                    lt_y, lb_x, lb_y, 0, 0, 0, templateHeight
                )?.let { renderList.add(it) }
            } else if (lb_y <= templateHeight) {
                renderList.add(intArrayOf(lb_x, lb_y))
            } else {
                intersectLines(
                    rb_x,
                    rb_y,
                    lb_x, lb_y, 0, templateHeight, templateWidth, templateHeight
                )?.let { renderList.add(it) }

                intersectLines(
                    lt_x,
                    lt_y, lb_x, lb_y, 0, templateHeight, templateWidth, templateHeight
                )?.let { renderList.add(it) }
            }
        }

        /**
         * 解析直线交点的方法。
         *
         * @param x1 第一个点的 x 坐标。
         * @param y1 第一个点的 y 坐标。
         * @param x2 第二个点的 x 坐标。
         * @param y2 第二个点的 y 坐标。
         * @param x3 第三个点的 x 坐标。
         * @param y3 第三个点的 y 坐标。
         * @param x4 第四个点的 x 坐标。
         * @param y4 第四个点的 y 坐标。
         * @return 交点的坐标，如果两直线平行或重合，则返回 null。
         */
        private fun intersectLines(
            x1: Int,
            y1: Int,
            x2: Int,
            y2: Int,
            x3: Int,
            y3: Int,
            x4: Int,
            y4: Int,
        ): IntArray? {
            // Each segment becomes a direction vector (u, v) from its first point; both lines are
            // treated as infinite, so crossings outside the segments are also returned.
            val u1 = (x2 - x1).toDouble() // 第一个直线的u值
            val v1 = (y2 - y1).toDouble() // 第一个直线的v值
            val u2 = (x4 - x3).toDouble() // 第二个直线的u值
            val v2 = (y4 - y3).toDouble() // 第二个直线的v值
            // The denominator is the cross product of the two directions; since it comes from
            // integers, an exact zero test detects parallel or identical lines.
            val denominator = u1 * v2 - v1 * u2 // 行列式
            if (denominator == 0.0) { // 如果两直线平行或重合，则返回null
                DocScannerLog.debug(TAG, "getIntersection, two line is no cross")
                return null
            }
            val result = IntArray(2)
            // t is the position along the first line: the offset to the second line's start,
            // crossed with its direction, over the denominator. E.g. (-10,0)-(90,0) against
            // (0,0)-(0,200) gives t = 2000/20000 = 0.1, so x = -10 + 100*0.1 = 0.
            val t = ((x3 - x1) * v2 - (y3 - y1) * u2) / denominator // 参数t
            // Coordinates are truncated toward zero by toInt, so a crossing at 12.9 becomes 12.
            result[0] = (x1 + u1 * t).toInt() // 交点的x坐标
            result[1] = (y1 + t * v1).toInt() // 交点的y坐标
            return result
        }
    }
}
