/*
 * Finds a document's border quadrilateral in a bitmap, then builds a rectified image and a small
 * render icon from it. Each stage runs on a background coroutine, and the caller waits for it only
 * up to a timeout in seconds. createDetectData tries seeded detection first, then plain detection,
 * and falls back to defaultRect or the full-image corners. It then hands off to decodeResultBimap,
 * which rectifies by points unless detection already returned a bitmap. Both stages guard their
 * results with a latch-as-lock plus a closed flag, so results arriving after the timeout are
 * dropped. A companion helper clips an out-of-bounds quadrilateral to the image for rendering.
 */
package com.oplus.scanner.ui.document.rensalia

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import app.ApplicationHolder
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TraceUtils
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import com.oplus.scanner.ui.document.mainpage.common.DocRectifierHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.Dimens
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.min

class DocRectificationHelper {

    /**
     * Returns null only for a null bitmap. The timeout may be spent here and again in
     * decodeResultBimap, so the total wait can reach twice its value.
     */
    suspend fun createDetectData(bitmap: Bitmap?, timeout: Long = 1, defaultRect: IntArray? = null): DetectDocumentData? {
        if (bitmap == null) return null
        val width = bitmap.width
        val height = bitmap.height
        TraceUtils.traceStart("doc border detect", "start, size($width,$height)")
        var rectifyBitmap: Bitmap? = null
        var borderRect: IntArray? = null
        // Written only under the counter lock. Once it is true, a late-finishing worker can no
        // longer overwrite borderRect or rectifyBitmap after they have been read below.
        var closed = false
        // 阻塞检测
        val counter = CountDownLatch(1)
        // The worker runs in its own scope, not the caller's. On timeout it keeps running, and
        // only its writes are suppressed by closed.
        CoroutineScope(Dispatchers.Default).launch {
            var finished = false
            if (defaultRect != null) {
                LogUtils2.logDebug(TAG, "DocRectification_, ${defaultRect.toList()} w=$width h=$height")
                // Seeded detection; finished is set only when it returns a result, so a null
                // result falls through to plain detection.
                DocRectifierHolder.detectAndSmartRectify(bitmap, defaultRect)?.let { docResult ->
                    synchronized(counter) {
                        if (!closed) {
                            borderRect = docResult.points
                            rectifyBitmap = docResult.bitmap
                        }
                    }
                    finished = true
                }
            }

            if (finished.not()) {
                DocRectifierHolder.detectAndRectify(bitmap)?.let { docResult ->
                    synchronized(counter) {
                        if (!closed) {
                            borderRect = docResult.points
                            rectifyBitmap = docResult.bitmap
                        }
                    }
                }
            }
            // Counted down only after both attempts, so the awaiting caller is released as soon as
            // a result exists rather than after the full timeout.
            counter.countDown()
            LogUtils2.logDebug(TAG, "detect border finished, ${borderRect?.toList()} prevPts=${defaultRect?.toList()}")
        }
        withContext(Dispatchers.Default) {
            // The boolean from await is ignored. A timeout simply leaves borderRect null unless
            // the worker already wrote it.
            counter.await(timeout, TimeUnit.SECONDS)
        }
        // From here on, borderRect and rectifyBitmap are stable because the worker's guarded
        // writes are disabled.
        synchronized(counter) { closed = true }
        val detectedRect = borderRect
        if (detectedRect == null) {
            // Corners are x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
            // For a 1000x800 bitmap the fallback is [0,0,1000,0,1000,800,0,800].
            borderRect = defaultRect ?: intArrayOf(0, 0, width, 0, width, height, 0, height)
            rectifyBitmap = null
            LogUtils2.logWarn(TAG, "detect border null")
        } else if (detectedRect[0] == 0 && detectedRect[1] == 0) {
            borderRect = defaultRect ?: intArrayOf(0, 0, width, 0, width, height, 0, height)
            rectifyBitmap = null
            LogUtils2.logWarn(TAG, "detect border it[0] it[1] == 0")
        }

        val resultRect = borderRect
        // Still true after the fallback above, or when defaultRect itself starts at the origin.
        // Rectification is then skipped and the original bitmap serves as both source and result,
        // with only a downscaled icon.
        if (resultRect != null && resultRect[0] == 0 && resultRect[1] == 0) {
            TraceUtils.traceEnd("doc border detect", "detect null!")
            val rectIconBitmap = downscaleBitmap(bitmap)
            return DetectDocumentData(bitmap, rectIconBitmap, bitmap, borderRect)
        } else {
            TraceUtils.traceEnd("doc border detect", "finished, ${resultRect?.toList()}")
        }
        // Any other rect goes through the rectification stage with the same timeout.
        return decodeResultBimap(bitmap, rectifyBitmap, borderRect, timeout)
    }

    /**
     * Uses the default one-second timeout.
     */
    suspend fun createDetectDataDefaults(bitmap: Bitmap?, defaultRect: IntArray?): DetectDocumentData? {
        return createDetectData(bitmap, defaultRect = defaultRect)
    }

    /**
     * rect must be non-null whenever rectifyBitmap is null, because it is then passed to
     * rectifyDocument. If rectification does not finish in time or yields null, the original
     * bitmap is returned as icon and result.
     */
    suspend fun decodeResultBimap(bitmap: Bitmap, rectifyBitmap: Bitmap?, rect: IntArray?, timeout: Long): DetectDocumentData {
        TraceUtils.traceStart("doc rectify", "start")
        var rectifyBimap: Bitmap? = null
        var renderIconBitmap: Bitmap? = null
        var closed = false
        val counter = CountDownLatch(1)
        CoroutineScope(Dispatchers.Default).launch {
            TraceUtils.traceStart("doc rectify", "rectify bitmap start")
            // 矫正
            val rectified = if (rectifyBitmap == null) {
                rectifyDocument(bitmap, rect!!)
            } else {
                rectifyBitmap
            }
            // 等比例创建渲染的icon
            val icon = rectified?.let { downscaleBitmap(it) }
            // Same guard as in createDetectData, so a result arriving after the timeout never
            // replaces the values returned below.
            synchronized(counter) {
                if (!closed) {
                    rectifyBimap = rectified
                    renderIconBitmap = icon
                }
            }
            TraceUtils.traceStart("doc rectify", "rectify bitmap=$rectified")
            counter.countDown()
        }
        withContext(Dispatchers.Default) {
            counter.await(timeout, TimeUnit.SECONDS)
        }
        synchronized(counter) { closed = true }
        TraceUtils.traceEnd("doc rectify", "finished")
        val resultBitmap = rectifyBimap
        return if (resultBitmap != null) {
            // rect is passed through unchanged, so the returned data describes the corners the
            // rectified image came from.
            DetectDocumentData(bitmap, renderIconBitmap, resultBitmap, rect)
        } else {
            DetectDocumentData(bitmap, bitmap, bitmap, rect)
        }
    }

    /**
     * Failures are logged and swallowed, so callers can release during teardown without handling
     * exceptions.
     */
    fun release() {
        try {
            DocRectifierHolder.release()
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "doc rectification release error! e=$e")
        }
    }

    private fun rectifyDocument(bitmap: Bitmap, rect: IntArray): Bitmap? {
        val start = System.currentTimeMillis()
        // Rectifies the region bounded by the four corner points in rect and logs how long the
        // call took.
        val docResult = DocRectifierHolder.rectifyByPoint(bitmap, rect)
        val time = System.currentTimeMillis() - start
        LogUtils2.logDebug(TAG, "rectify doc time:${time}ms")
        if (docResult != null) {
            LogUtils2.logDebug(TAG, "doc result size(${docResult.width},${docResult.height})")
        }
        return docResult
    }

    /**
     * Scales so the shorter side equals the RENDER_ICON_SIZE dimension in pixels. For example,
     * 4000x3000 with a target of 150 gives a scale of 0.05 and a 200x150 result. Smaller sources
     * are enlarged. Sizes are truncated, and RGB_565 keeps no alpha channel.
     */
    private fun downscaleBitmap(bitmap: Bitmap): Bitmap? {
        val targetWidth =
            ApplicationHolder.getInstance().application.resources.getDimensionPixelSize(Dimens.RENDER_ICON_SIZE).toFloat()
        val scale: Float = targetWidth / min(bitmap.width, bitmap.height)
        val scaledBitmap = Bitmap.createBitmap(
            (bitmap.width * scale).toInt(),
            (bitmap.height * scale).toInt(), Bitmap.Config.RGB_565
        )

        // Source and destination rects both cover whole bitmaps, so drawing with a null paint
        // performs the resize.
        Canvas(scaledBitmap).drawBitmap(
            bitmap,
            Rect(0, 0, bitmap.width, bitmap.height),
            Rect(0, 0, scaledBitmap.width, scaledBitmap.height),
            null
        )
        return scaledBitmap
    }

    companion object {
        private const val TAG = "DocRectificationHelper"

        /**
         * Intersects the infinite lines through A-B and C-D, not the segments, and returns null
         * for parallel lines. Example: A(-10,50), B(90,50), C(0,0), D(0,100) gives denominator
         * 10000 and t = 0.1, so the point is (0,50). Coordinates are truncated toward zero.
         */
        private fun getIntersection(
            ax: Int, ay: Int,
            bx: Int, by: Int,
            cx: Int, cy: Int,
            dx: Int, dy: Int,
        ): IntArray? {
            val deltaABx = (bx - ax).toDouble()
            val deltaABy = (by - ay).toDouble()
            val deltaCDx = (dx - cx).toDouble()
            val deltaCDy = (dy - cy).toDouble()
            val denominator = deltaABx * deltaCDy - deltaABy * deltaCDx
            if (denominator == 0.0) {
                LogUtils2.logDebug(TAG, "getIntersection, two line is no cross")
                return null
            }
            // t is the position along A-B, where 0 is A and 1 is B, so values outside 0..1 lie
            // beyond the segment.
            val t = ((cx - ax) * deltaCDy - (cy - ay) * deltaCDx) / denominator
            val x = ax + t * deltaABx
            val y = ay + t * deltaABy
            val result = IntArray(2)
            result[0] = x.toInt()
            result[1] = y.toInt()
            return result
        }

        /**
         * Treats array as four corners in order 1..4 with edges 1-2, 2-3, 3-4 and 4-1, so it needs
         * at least 8 entries. An in-bounds corner is copied as it is. A corner past a checked
         * border is replaced by where its two edges cross that border, giving up to 8 vertices in
         * polygon order. Each corner checks only two borders, in a fixed priority.
         */
        fun buildRenderList(array: IntArray, width: Int, height: Int, renderList: ArrayList<IntArray>) {
            renderList.clear()
            val lx1 = array[0]
            val ly1 = array[1]
            val lx2 = array[2]
            val ly2 = array[3]
            val lx3 = array[4]
            val ly3 = array[5]
            val lx4 = array[6]
            val ly4 = array[7]

            // 顶点1
            if (lx1 < 0) {
                val firstPoint = getIntersection(
                    lx1,
                    ly1,
                    lx4,
                    ly4,
                    0,
                    0,
                    0,
                    height
                )
                firstPoint?.let {
                    renderList.add(it)
                }
                val secondPoint = getIntersection(
                    lx1,
                    ly1,
                    lx2,
                    ly2,
                    0,
                    0,
                    0,
                    height
                )
                secondPoint?.let {
                    renderList.add(it)
                }
            } else if (ly1 < 0) {
                val firstPoint = getIntersection(
                    lx1,
                    ly1,
                    lx4,
                    ly4,
                    0,
                    0,
                    width,
                    0
                )
                firstPoint?.let {
                    renderList.add(it)
                }
                val secondPoint = getIntersection(
                    lx1,
                    ly1,
                    lx2,
                    ly2,
                    0,
                    0,
                    width,
                    0
                )
                secondPoint?.let {
                    renderList.add(it)
                }
            } else {
                renderList.add(intArrayOf(lx1, ly1))
            }

            // 顶点2
            if (lx2 > width) {
                val firstPoint = getIntersection(
                    lx1,
                    ly1,
                    lx2,
                    ly2,
                    width,
                    0,
                    width,
                    height
                )
                firstPoint?.let {
                    renderList.add(it)
                }
                val secondPoint = getIntersection(
                    lx2,
                    ly2,
                    lx3,
                    ly3,
                    width,
                    0,
                    width,
                    height
                )
                secondPoint?.let {
                    renderList.add(it)
                }
            } else if (ly2 < 0) {
                val firstPoint = getIntersection(
                    lx1,
                    ly1,
                    lx2,
                    ly2,
                    0,
                    0,
                    width,
                    0
                )
                firstPoint?.let {
                    renderList.add(it)
                }
                val secondPoint = getIntersection(
                    lx2,
                    ly2,
                    lx3,
                    ly3,
                    0,
                    0,
                    width,
                    0
                )
                secondPoint?.let {
                    renderList.add(it)
                }
            } else {
                renderList.add(intArrayOf(lx2, ly2))
            }

            // 顶点3
            if (lx3 > width) {
                val firstPoint = getIntersection(
                    lx2,
                    ly2,
                    lx3,
                    ly3,
                    width,
                    0,
                    width,
                    height
                )
                firstPoint?.let {
                    renderList.add(it)
                }
                val secondPoint = getIntersection(
                    lx3,
                    ly3,
                    lx4,
                    ly4,
                    width,
                    0,
                    width,
                    height
                )
                secondPoint?.let {
                    renderList.add(it)
                }
            } else if (ly3 > height) {
                val firstPoint = getIntersection(
                    lx2,
                    ly2,
                    lx3,
                    ly3,
                    0,
                    height,
                    width,
                    height
                )
                firstPoint?.let {
                    renderList.add(it)
                }
                val secondPoint = getIntersection(
                    lx3,
                    ly3,
                    lx4,
                    ly4,
                    0,
                    height,
                    width,
                    height
                )
                secondPoint?.let {
                    renderList.add(it)
                }
            } else {
                renderList.add(intArrayOf(lx3, ly3))
            }

            // 顶点4
            if (lx4 < 0) {
                val first = getIntersection(
                    lx3,
                    ly3,
                    lx4,
                    ly4,
                    0,
                    0,
                    0,
                    height
                )
                first?.let {
                    renderList.add(it)
                }
                val second = getIntersection(
                    lx1,
                    ly1,
                    lx4,
                    ly4,
                    0,
                    0,
                    0,
                    height
                )
                second?.let {
                    renderList.add(it)
                }
            } else if (ly4 > height) {
                val first = getIntersection(
                    lx3,
                    ly3,
                    lx4,
                    ly4,
                    0,
                    height,
                    width,
                    height
                )
                first?.let {
                    renderList.add(it)
                }
                val second = getIntersection(
                    lx1,
                    ly1,
                    lx4,
                    ly4,
                    0,
                    height,
                    width,
                    height
                )
                second?.let {
                    renderList.add(it)
                }
            } else {
                renderList.add(intArrayOf(lx4, ly4))
            }
        }
    }
}
