/*
 * Draws and edits a rectangular selection over an image shown through a Matrix. The image bounds
 * and subject rectangle from SubjectInfo are mapped into view coordinates, and from them a
 * translucent mask outside the selection and eight border handles are painted. Touch editing takes
 * two calls: hitTestHandle on touch-down records the starting rectangle and returns a handle index
 * (0–7 clockwise from top-left), 99 for the interior or -1. dragHandle then applies cumulative
 * deltas from that start, clamping to the image and to a minimum size. initMatrix must come before
 * setSubjectInfo for any mapping to happen, and drawScrollEffect either draws a fade or, once the
 * bounds and close callbacks are set, hands off to them.
 */
package com.oplus.scanner.common.core.widgets.subjectview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.view.MotionEvent
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.utils.LogUtils2
import res.ids.ColorIds
import res.ids.DimenIds

class RenderBorderDelegate(val context: Context) {

    /**
     * Half the arm length of a side handle in pixels: the drawn segment spans twice this along the
     * border, and it is also the half-size of the side hit square.
     */
    private val sideHandleSize = context.resources.getDimensionPixelSize(DimenIds.dimenLowK)
    /**
     * Same as sideHandleSize, but for the four corner handles.
     */
    private val cornerHandleSize = context.resources.getDimensionPixelSize(DimenIds.dimenLowN)
    /**
     * Smallest width and height in pixels that a drag may shrink the selection to.
     */
    private val minSize = context.resources.getDimension(DimenIds.dimenCapN)
    /**
     * Strokes only the handle segments, not the whole border; round joins soften the bend inside
     * each corner handle.
     */
    private val cropPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimensionPixelSize(DimenIds.dimenLowL).toFloat()
            color = context.resources.getColor(ColorIds.colorD)
            strokeJoin = Paint.Join.ROUND
        }
    }
    /**
     * Color 0 is transparent black, and drawMask changes only the alpha, so the mask is drawn as
     * black at overlayAlpha.
     */
    private val maskPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = 0x0
            style = Paint.Style.FILL
        }
    }

    /**
     * Live selection in view coordinates; dragHandle mutates it in place and returns it.
     */
    private val subjectRect = RectF()
    /**
     * Copy of subjectRect handed to the bounds callback, so the callback cannot change the live
     * selection.
     */
    private val outputRect = RectF()
    /**
     * Selection as it was when the current dragHandle call began, used to undo a shrink below
     * minSize.
     */
    private val snapshotRect = RectF()
    private val imageRect = RectF()
    /**
     * Selection at touch-down; drag deltas are always applied to this, not to the current
     * rectangle.
     */
    private val dragStartRect = RectF()
    private val handleRects = Array(8) { RectF() }

    private var matrix: Matrix? = null
    private var subjectInfo: SubjectInfo? = null

    private val borderPath = Path()
    private val maskPath = Path()
    private val handlePath = Path()
    private val pathMeasure = PathMeasure()
    /**
     * Set together by updateAlphas, where overlayAlpha is always MAX_OVERLAY_ALPHA times
     * borderAlpha.
     */
    private var overlayAlpha: Float = 0f
    private var borderAlpha: Float = 0f
    private var boundsCallback: ((RectF) -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    private var startCallback: (() -> Unit)? = null
    private var endCallback: (() -> Unit)? = null

    //绘制手柄
    private fun buildHandlePath(): Path {
        // Distances are measured along borderPath, which starts at the top-left corner and runs
        // clockwise, so top-right sits at width and bottom-right at width + height. Each
        // getSegment copies ±handle size around such a point into its own subpath. For width 200,
        // height 100 and corner size 20, the top-right handle spans 180 to 220: the last 20 of the
        // top edge and the first 20 of the right edge.
        handlePath.reset()
        val width = subjectRect.width()
        val height = subjectRect.height()
        //right top
        pathMeasure.getSegment((width - cornerHandleSize), (width + cornerHandleSize), handlePath, true)
        //right middle
        pathMeasure.getSegment((width + height / 2) - sideHandleSize, (width + height / 2) + sideHandleSize, handlePath, true)
        //right bottom
        pathMeasure.getSegment((width + height) - cornerHandleSize, (width + height) + cornerHandleSize, handlePath, true)
        //bottom middle
        pathMeasure.getSegment((width + height + width / 2) - sideHandleSize, (width + height + width / 2) + sideHandleSize, handlePath, true)
        //left bottom
        pathMeasure.getSegment((2 * width + height) - cornerHandleSize, (2 * width + height) + cornerHandleSize, handlePath, true)
        //left middle
        pathMeasure.getSegment((2 * width + height + height / 2) - sideHandleSize, (2 * width + height + height / 2) + sideHandleSize, handlePath, true)
        //left top
        pathMeasure.getSegment((2 * width + 2 * height) - cornerHandleSize, (2 * width + 2 * height) + cornerHandleSize, handlePath, true)
        //top middle
        pathMeasure.getSegment((2 * width + 2 * height + width / 2) - sideHandleSize, (2 * width + 2 * height + width / 2) + sideHandleSize, handlePath, true)

        // Returns the shared handlePath instance, which the next call resets.
        return handlePath
    }

    //更新手柄区域
    private fun updateHandleRects() {
        // Centres a hit square on each handle point; the side indices 1, 3, 5 and 7 double as the
        // edge codes clampRect takes.
        val left = subjectRect.left
        val top = subjectRect.top
        val right = subjectRect.right
        val bottom = subjectRect.bottom

        setHandleRect(0, left, top, cornerHandleSize)
        setHandleRect(2, right, top, cornerHandleSize)
        setHandleRect(7, left, (top + bottom) / 2f, sideHandleSize)
        setHandleRect(1, (left + right) / 2f, top, sideHandleSize)
        setHandleRect(3, right, (top + bottom) / 2f, sideHandleSize)
        setHandleRect(4, right, bottom, cornerHandleSize)
        setHandleRect(6, left, bottom, cornerHandleSize)
        setHandleRect(5, (left + right) / 2f, bottom, sideHandleSize)
    }

    //更新边框Path
    private fun updateBorderPath() {
        borderPath.reset()
        borderPath.moveTo(subjectRect.left, subjectRect.top)
        borderPath.lineTo(subjectRect.right, subjectRect.top)
        borderPath.lineTo(subjectRect.right, subjectRect.bottom)
        borderPath.lineTo(subjectRect.left, subjectRect.bottom)
        borderPath.lineTo(subjectRect.left, subjectRect.top)
        // The top edge is traced twice so the top-left handle, centred at 2·width + 2·height, and
        // the top-middle handle still have border past that point to take their second half from.
        borderPath.lineTo(subjectRect.right, subjectRect.top)
        // forceClosed is false, so the measured length includes the repeated top edge: 3·width +
        // 2·height.
        pathMeasure.setPath(borderPath, false)
    }

    //确保主体框的边界在图片内
    private fun clampRect(type: Int) {
        // An edge is either pinned to the image bound or, if it crossed the opposite edge, moved
        // onto it, giving zero size on that axis; only one of the two applies per call.
        when (type) {
            //左
            7 -> {
                if (subjectRect.left < imageRect.left) {
                    subjectRect.left = imageRect.left
                } else if (subjectRect.left > subjectRect.right) {
                    subjectRect.left = subjectRect.right
                }
            }
            //右
            3 -> {
                if (subjectRect.right > imageRect.right) {
                    subjectRect.right = imageRect.right
                } else if (subjectRect.right < subjectRect.left) {
                    subjectRect.right = subjectRect.left
                }
            }
            //下
            5 -> {
                if (subjectRect.bottom > imageRect.bottom) {
                    subjectRect.bottom = imageRect.bottom
                } else if (subjectRect.bottom < subjectRect.top) {
                    subjectRect.bottom = subjectRect.top
                }
            }
            //上
            1 -> {
                if (subjectRect.top < imageRect.top) {
                    subjectRect.top = imageRect.top
                } else if (subjectRect.top > subjectRect.bottom) {
                    subjectRect.top = subjectRect.bottom
                }
            }
            //选择区域移动
            99 -> {
                // Moving keeps the size and shifts the whole box back inside: with image (0, 0,
                // 1000, 800), a 200-wide box dragged to left 900 has right 1100, so it is offset
                // to left 800.
                if (subjectRect.left <= imageRect.left) {
                    subjectRect.offsetTo(imageRect.left, subjectRect.top)
                }
                if (subjectRect.top <= imageRect.top) {
                    subjectRect.offsetTo(subjectRect.left, imageRect.top)
                }
                if (subjectRect.right >= imageRect.right) {
                    subjectRect.offsetTo(imageRect.right - subjectRect.width(), subjectRect.top)
                }
                if (subjectRect.bottom >= imageRect.bottom) {
                    subjectRect.offsetTo(subjectRect.left, imageRect.bottom - subjectRect.height())
                }
            }
        }
    }

    private fun closeWithScroll(scrollFraction: Float, canvas: Canvas?) {
        updateAlphas(scrollFraction)
        // With the selection cleared the mask has no cut-out, and the border path has zero length,
        // so no handles are drawn.
        subjectRect.set(RectF())

        canvas?.let{
            drawMask(it)
            drawCropBorder(it)
        } ?: LogUtils2.logError(
            TAG,
            "closeRenderBorderWithScrollEffect canvas is null"
        )
    }

    private fun runCloseCallback() {
        closeCallback?.invoke()
    }

    private fun openWithScroll(scrollFraction: Float, canvas: Canvas?) {
        // Unlike closeWithScroll, subjectRect is left as mapped, so the mask keeps its hole over
        // the selection.
        updateAlphas(scrollFraction)

        canvas?.let {
            drawMask(it)
            drawCropBorder(it)
        } ?: LogUtils2.logError(
            TAG,
            "openRenderBorderWithScrollEffect canvas is null"
        )
    }

    private fun notifyBoundsChanged() {
        // Path and hit squares are refreshed before publishing, so a touch right after the
        // callback hits the new handle positions.
        updateBorderPath()
        updateHandleRects()
        outputRect.set(subjectRect)
        boundsCallback?.invoke(outputRect)
    }

    private fun updateAlphas(scrollFraction: Float) {
        // Negative fractions fade in towards 0: at -0.25, overlayAlpha is 0.3 and borderAlpha
        // 0.75.
        if (scrollFraction <= 0f) {
            overlayAlpha = MAX_OVERLAY_ALPHA * (1 + scrollFraction)
            borderAlpha = 1 + scrollFraction
            return
        }
        // Positive fractions fade out: at 0.4 the progress is 0.5, giving 0.2 and 0.5; from 0.8 on
        // both are 0.
        if (scrollFraction > 0f && scrollFraction < FRACTION_BORDER_HIDDEN) {
            val hiddenProgress = scrollFraction / FRACTION_BORDER_HIDDEN
            overlayAlpha = MAX_OVERLAY_ALPHA * (1f - hiddenProgress)
            borderAlpha = 1f - hiddenProgress
            return
        }
        overlayAlpha = 0f
        borderAlpha = 0f
    }

    private fun drawMask(canvas: Canvas) {
        if (overlayAlpha == 0f) return
        // Scaled to 0..255, so the peak of 0.4 becomes 102.
        maskPaint.alpha = (overlayAlpha * 255).toInt()

        if (borderAlpha == 0f) {
            canvas.drawRect(imageRect, maskPaint)
            return
        }

        maskPath.reset()
        maskPath.addRect(subjectRect, Path.Direction.CW)
        maskPath.close()
        // Inverse winding fills everything outside the selection rectangle, dimming the image
        // around it.
        maskPath.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(maskPath, maskPaint)
    }

    private fun drawCropBorder(canvas: Canvas) {
        if (borderAlpha == 0f) return
        // Rebuilt on every draw so the handles and hit squares follow subjectRect during a drag.
        updateBorderPath()
        updateHandleRects()
        val handlePath = buildHandlePath()
        cropPaint.alpha = (borderAlpha * 255).toInt()
        canvas.drawPath(handlePath, cropPaint)
    }

    private fun setHandleRect(index: Int, x: Float, y: Float, halfSize: Int) {
        // A zero-size rect at the point, grown by halfSize each way: (100, 50) with halfSize 20
        // gives (80, 30, 120, 70).
        handleRects[index].set(x, y, x, y)
        handleRects[index].inset(-halfSize.toFloat(), -halfSize.toFloat())
    }

    fun isReady(): Boolean {
        // Ready needs both the bounds and close callbacks; drawScrollEffect then stops drawing and
        // delegates to them.
        return boundsCallback != null && closeCallback != null
    }

    /**
     * 更新拖动后的 RectF
     */
    fun dragHandle(handleIndex: Int, deltaX: Float, deltaY: Float): RectF {
        // The deltas are the total movement since touch-down, applied to dragStartRect rather than
        // added to the current rectangle.
        snapshotRect.set(subjectRect)
        when (handleIndex) {
            0 -> {
                subjectRect.left = dragStartRect.left + deltaX
                subjectRect.top = dragStartRect.top + deltaY
                // Corner handles clamp both edges they move, using the side codes 7 for left and 1
                // for top.
                clampRect(7)
                clampRect(1)
            }
            1 -> {
                subjectRect.top = dragStartRect.top + deltaY
                clampRect(1)
            }
            2 -> {
                subjectRect.right = dragStartRect.right + deltaX
                subjectRect.top = dragStartRect.top + deltaY
                clampRect(3)
                clampRect(1)
            }
            3 -> {
                subjectRect.right = dragStartRect.right + deltaX
                clampRect(3)
            }
            4 -> {
                subjectRect.right = dragStartRect.right + deltaX
                subjectRect.bottom = dragStartRect.bottom + deltaY
                clampRect(3)
                clampRect(5)
            }
            5 -> {
                subjectRect.bottom = dragStartRect.bottom + deltaY
                clampRect(5)
            }
            6 -> {
                subjectRect.left = dragStartRect.left + deltaX
                subjectRect.bottom = dragStartRect.bottom + deltaY
                clampRect(7)
                clampRect(5)
            }
            7 -> {
                subjectRect.left = dragStartRect.left + deltaX
                clampRect(7)
            }
            99 -> {
                subjectRect.offsetTo(
                    dragStartRect.left + deltaX,
                    dragStartRect.top + deltaY
                )
                clampRect(99)
            }
        }
        // A shrink that leaves an axis below minSize is undone on that axis, while growing is
        // still allowed.
        if (subjectRect.width() < minSize) {
            // With minSize 100, a width going from 110 to 90 is reverted to 110, while one going
            // from 80 to 85 is kept.
            if (subjectRect.width() < snapshotRect.width()) {
                subjectRect.left = snapshotRect.left
                subjectRect.right = snapshotRect.right
            }
        }
        if (subjectRect.height() < minSize) {
            if (subjectRect.height() < snapshotRect.height()) {
                subjectRect.top = snapshotRect.top
                subjectRect.bottom = snapshotRect.bottom
            }
        }
        // Returns the live rectangle, not a copy; an unknown index such as -1 leaves it unchanged.
        return subjectRect
    }

    /**
     * 判断当前按下是否命中 8 个手柄或内部,记录初始值 subjectRect 与 dragStartRect
     */
    fun hitTestHandle(event: MotionEvent): Int {
        val touchX = event.x
        val touchY = event.y
        dragStartRect.set(subjectRect)
        // Squares are tested in index order and the first match wins, so where they overlap on a
        // small selection the lower index takes the touch. They hold the positions from the last
        // drawCropBorder or notifyBoundsChanged.
        handleRects.forEachIndexed { index, rect ->
            if (rect.contains(touchX, touchY)) return index
        }
        if (subjectRect.contains(touchX, touchY)) return 99
        // A miss clears the drag origin.
        dragStartRect.setEmpty()
        return -1
    }

    /**
     * 绑定当前Matrix
     */
    fun initMatrix(matrix: Matrix) {
        // Only the first matrix is kept; later calls are ignored.
        if (this.matrix == null) {
            this.matrix = matrix
        }
    }

    /**
     * 初始化各个边界
     */
    fun setSubjectInfo(subjectInfo: SubjectInfo) {
        this.subjectInfo = subjectInfo
        // Without a matrix only subjectInfo is stored and both rects keep their previous values.
        matrix?.let {
            //取图片边界
            imageRect.setEmpty()
            // Image bounds start as (0, 0, imageWidth, imageHeight) and, like
            // subjectInfo.subjectRect, are mapped into view space; mapRect yields the bounding box
            // of the transformed rectangle.
            imageRect.right = subjectInfo.imageWidth.toFloat()
            imageRect.bottom = subjectInfo.imageHeight.toFloat()
            it.mapRect(imageRect)
            //计算目标边界
            it.mapRect(subjectRect, subjectInfo.subjectRect)
        }
    }

    /**
     * 设置关闭回调
     */
    fun setCloseCallback(callback: () -> Unit) {
        closeCallback = callback
    }

    fun setBoundsCallback(callback: (RectF) -> Unit) {
        boundsCallback = callback
    }

    fun setStartCallback(callback: () -> Unit) {
        startCallback = callback
    }

    fun setEndCallback(callback: () -> Unit) {
        endCallback = callback
    }

    fun dispatchEffectEnd(type: Boolean) {
        // true runs the start callback and false the end callback; an unset callback is skipped.
        if (type) {
            startCallback?.invoke()
        } else {
            endCallback?.invoke()
        }
    }

    fun drawScrollEffect(isOpen: Boolean, scrollFraction: Float, canvas: Canvas?) {
        // When ready, opening publishes the current bounds and closing fires the close callback,
        // with no drawing and scrollFraction unused; otherwise the fade is drawn on canvas.
        if (isOpen) {
            if (isReady()) {
                notifyBoundsChanged()
            } else {
                openWithScroll(scrollFraction, canvas)
            }
        } else {
            if (isReady()) {
                runCloseCallback()
            } else {
                closeWithScroll(scrollFraction, canvas)
            }
        }
    }

    companion object {
        private const val TAG = "RenderBorderDelegate"
        /**
         * Positive scroll fraction at which the mask and border have faded to zero.
         */
        private const val FRACTION_BORDER_HIDDEN = 0.8f
        /**
         * Largest mask opacity, reached at fraction 0.
         */
        private const val MAX_OVERLAY_ALPHA = 0.4f
    }

}
