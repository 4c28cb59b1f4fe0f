/*
 * Displays a bitmap scaled to fit and centered in the view, dims everything outside the recognized
 * formula regions, and lets taps toggle a highlight on individual regions. Formula rectangles
 * arrive in bitmap coordinates through setFormulaList and are stored that way. recalculateLayout
 * maps copies of them into view coordinates and builds a rounded-corner path that onDraw uses as a
 * clip for the dim mask. Taps are matched against those mapped rectangles, and the selected subset
 * gets its own rounded path drawn on top. A new bitmap must be set before its formula list,
 * because setBitmap with a different bitmap discards the current list and selection.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.oplus.docscanner.common.utils.GeometryUtils
import resources.ColorResources
import resources.DimenResources
import kotlin.math.min

class FormulaImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Divisor for the rounding length: each corner's curve starts and ends one sixth of the
         * shorter of the expanded top and right edges away from the sharp corner.
         */
        private const val ARC_DEGREE = 6
    }

    private var bitmap: Bitmap? = null
    private var formulaList: List<FormulaData>? = null
    private val maskPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = context.resources.getColor(ColorResources.formulaMask)
    }
    private val outlinePaint = Paint().apply {
        isAntiAlias = true
        color = context.resources.getColor(ColorResources.formulaOutline)
    }

    /**
     * Formula rectangles in view coordinates, rebuilt on each layout; selectedRects holds the same
     * instances, which lets the tap handler find them by equality.
     */
    private var formulaRects = mutableListOf<RectF>()
    private var selectedRects = mutableListOf<RectF>()
    private var formulaPath = Path()
    private var selectedPath = Path()
    private var cornerRadius =
        resources.getDimension(DimenResources.formulaCornerRadius)
    /**
     * Scratch objects reused by addRoundedRect for every rectangle, so path building must run on
     * one thread and never nest.
     */
    private val tempPath = Path()
    private val pathMeasure = PathMeasure()
    private var scale = 1f
    private var selectedFormulas = mutableListOf<FormulaData>()

    /**
     * Returns P1 pushed delta pixels away from P2 and delta pixels away from P3, by adding both
     * unit direction vectors scaled by delta. For a top-left corner (10,10) with bottom-left
     * (10,60), top-right (110,10) and delta 8, the offsets are (0,-8) and (-8,0), giving (2,2). A
     * zero distance would divide by zero; buildRoundedPath only passes rectangles with positive
     * width and height.
     */
    private fun offsetCorner(P1: PointF, P2: PointF, P3: PointF, delta: Int): PointF {
        val d12 = GeometryUtils.pointDistance(P1, P2)
        val d13 = GeometryUtils.pointDistance(P1, P3)
        val offset12 = Pair((P1.x - P2.x) * delta / d12, (P1.y - P2.y) * delta / d12)
        val offset13 = Pair((P1.x - P3.x) * delta / d13, delta * (P1.y - P3.y) / d13)
        return PointF(offset12.first + offset13.first + P1.x, offset12.second + offset13.second + P1.y)
    }

    private fun computeCorners(
        topLeft: PointF,
        topRight: PointF,
        bottomRight: PointF,
        bottomLeft: PointF,
        r: Int
    ): Array<PointF> {
        // Each corner is pushed outward by r along both of its edges
        return arrayOf(
            offsetCorner(topLeft, bottomLeft, topRight, r),
            offsetCorner(topRight, bottomRight, topLeft, r),
            offsetCorner(bottomRight, topRight, bottomLeft, r),
            offsetCorner(bottomLeft, topLeft, bottomRight, r),
        )
    }

    /**
     * Empty or inverted rectangles are skipped, so an all-degenerate list yields an empty path and
     * onDraw draws no mask.
     */
    private fun buildRoundedPath(rects: List<RectF>): Path {
        val path = Path()
        rects.forEach { rect ->
            if (rect.width() > 0 && rect.height() > 0) {
                val tl = PointF(rect.left, rect.top)
                val tr = PointF(rect.right, rect.top)
                val br = PointF(rect.right, rect.bottom)
                val bl = PointF(rect.left, rect.bottom)
                addRoundedRect(tl, tr, br, bl, path)
            }
        }
        return path
    }

    private fun addRoundedRect(
        topLeft: PointF,
        topRight: PointF,
        bottomRight: PointF,
        bottomLeft: PointF,
        path: Path
    ) {
        // The radius is truncated to whole pixels before it is used as the outward margin.
        val r = cornerRadius.toInt()
        val corners = computeCorners(topLeft, topRight, bottomRight, bottomLeft, r)
        val (tlC, trC, brC, blC) = corners
        // The expanded quadrilateral is traced as a closed contour only so pathMeasure can return
        // points at given distances along its perimeter, starting at the top-left corner and
        // running clockwise.
        tempPath.reset()
        tempPath.moveTo(tlC.x, tlC.y)
        tempPath.lineTo(trC.x, trC.y)
        tempPath.lineTo(brC.x, brC.y)
        tempPath.lineTo(blC.x, blC.y)
        tempPath.close()


        var topD = GeometryUtils.pointDistance(tlC, trC)
        var rightD = GeometryUtils.pointDistance(trC, brC)
        var bottomD = GeometryUtils.pointDistance(brC, blC)
        var leftD = GeometryUtils.pointDistance(blC, tlC)

        // Example: a 100x50 rectangle with r 8 expands to 116x66, so arcLen is 66/6 = 11, and each
        // corner is cut back 11 pixels along both of its edges.
        val arcLen = min(topD, rightD) / ARC_DEGREE
        var targetDistance: Float

        pathMeasure.setPath(tempPath, false)

        // 获取每一段线的点
        // 1. 获取 top 边的点
        var startDistance = 0f
        val posTan = FloatArray(2)
        targetDistance = startDistance + arcLen.toFloat()
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val topLeft = PointF(posTan[0], posTan[1])

        targetDistance = startDistance + topD - arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val topLeftBottom = PointF(posTan[0], posTan[1])

        // Past the end of the top edge, this distance lands arcLen down the right edge, which is
        // where the top-right curve ends.
        targetDistance = startDistance + topD + arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val topRightLeft = PointF(posTan[0], posTan[1])

        // 2. 获取 right 边的点
        startDistance += topD
        targetDistance = startDistance + rightD - arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val topRightBottom = PointF(posTan[0], posTan[1])

        targetDistance = startDistance + rightD + arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val bottomRightTop = PointF(posTan[0], posTan[1])

        // 3. 获取 bottom 边的点
        startDistance += rightD
        targetDistance = startDistance + bottomD - arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val bottomRightRight = PointF(posTan[0], posTan[1])

        targetDistance = startDistance + bottomD + arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val bottomLeftRight = PointF(posTan[0], posTan[1])

        // 4. 获取 left 边的点
        startDistance += bottomD
        targetDistance = startDistance + leftD - arcLen
        pathMeasure.getPosTan(targetDistance, posTan, null)
        val bottomLeftLeft = PointF(posTan[0], posTan[1])

        // 添加到path 中
        path.moveTo(topLeft.x, topLeft.y)
        path.lineTo(topLeftBottom.x, topLeftBottom.y)
        path.quadTo(
            trC.x,
            trC.y,
            topRightLeft.x,
            topRightLeft.y
        )
        path.lineTo(topRightBottom.x, topRightBottom.y)
        path.quadTo(
            brC.x,
            brC.y,
            bottomRightTop.x,
            bottomRightTop.y
        )
        path.lineTo(bottomRightRight.x, bottomRightRight.y)
        path.quadTo(
            blC.x,
            blC.y,
            bottomLeftRight.x,
            bottomLeftRight.y
        )
        path.lineTo(bottomLeftLeft.x, bottomLeftLeft.y)
        path.quadTo(tlC.x, tlC.y, topLeft.x, topLeft.y)
    }

    /**
     * Applies the same fit-center transform onDraw uses for the bitmap. Example: view 1080x1920
     * and bitmap 2160x1440 give scale 0.5 and offsetY (1920-720)/2 = 600, so a formula at
     * (100,200,500,400) maps to (50,700,250,800). Returns the mapped rectangles together with
     * matching FormulaData built from them.
     */
    private fun layoutFormulas(formulas: List<FormulaData>): Pair<MutableList<RectF>, MutableList<FormulaData>> {
        val offsetX = bitmap?.let { (width - it.width * scale) / 2 } ?: 0f
        val offsetY = bitmap?.let { (height - it.height * scale) / 2 } ?: 0f

        // 根据缩放比例和偏移定位公式区域
        val resultRectList = mutableListOf<RectF>()
        val resultFormulaList = mutableListOf<FormulaData>()
        formulas.forEach { formula ->
            val rect = formula.rectF
            val mappedRect = RectF(
                rect.left * scale + offsetX,
                rect.top * scale + offsetY,
                rect.right * scale + offsetX,
                rect.bottom * scale + offsetY
            )
            resultRectList.add(mappedRect)
            // 使用更新后的坐标实例化结果列表
            resultFormulaList.add(
                FormulaData(
                    mappedRect, formula.weight, formula.formula
                )
            )
        }
        return Pair(resultRectList, resultFormulaList)
    }

    /**
     * Does nothing until both a live bitmap and a non-zero view size exist; onSizeChanged calls it
     * again once the view is measured. The scale is the smaller of the two axis ratios, so the
     * whole bitmap fits without distortion.
     */
    private fun recalculateLayout() {
        val bmp = bitmap ?: return
        if (bmp.isRecycled || width <= 0 || height <= 0) return
        val scaleX = width.toFloat() / bmp.width
        val scaleY = height.toFloat() / bmp.height
        scale = min(scaleX, scaleY)

        formulaList?.let { formulas ->
            val copy = formulas.map { FormulaData(RectF(it.rectF), it.weight, it.formula) }
            val pair = layoutFormulas(copy.toList())
            formulaRects = pair.first
            formulaPath = buildRoundedPath(formulaRects)
            selectedFormulas = pair.second
        }
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap) {
        // 清除所有状态
        if (this.bitmap !== bitmap) {
            formulaList = null
            formulaRects.clear()
            selectedRects.clear()
            formulaPath.reset()
            selectedPath.reset()
            selectedFormulas.clear()
        }

        this.bitmap = bitmap
        recalculateLayout()
    }

    fun setFormulaList(formulaList: List<FormulaData>) {
        // 拷贝一份避免污染
        val copy = formulaList.map { FormulaData(RectF(it.rectF), it.weight, it.formula) }
        this.formulaList = copy
        recalculateLayout()
    }

    fun setTouch(click: FormulaClickListener) = Unit

    interface FormulaClickListener

    /**
     * The path is rebuilt from the whole list, so callers may mutate the list in place before
     * passing it.
     */
    private fun setSelectRectangles(list: MutableList<RectF>) {
        selectedRects = list
        selectedPath.reset()
        selectedPath = buildRoundedPath(selectedRects)
        invalidate()
    }

    fun getSelectFormulaDataList(): List<FormulaData> = selectedFormulas.map { it }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { bmp ->
            if (bmp.isRecycled) return

            val viewW = width
            val viewH = height

            val imgW = bmp.width
            val imgH = bmp.height

            // 已经按比例缩放好的显示尺寸
            val scaledW = (imgW * scale).toInt()
            val scaledH = (imgH * scale).toInt()

            val left = (viewW - scaledW) / 2
            val top = (viewH - scaledH) / 2

            val src = Rect(0, 0, imgW, imgH)
            val dst = Rect(
                left,
                top,
                left + scaledW,
                top + scaledH
            )
            canvas.drawBitmap(bmp, src, dst, null)
        }
        // Clipping out the formula path before filling the whole view leaves the formula regions
        // undimmed; save and restore keep that clip from hiding the outline drawn next.
        canvas.save()
        if (!formulaPath.isEmpty) {
            canvas.clipOutPath(formulaPath)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        }
        canvas.restore()

        // outlinePaint keeps the Paint default style, so the selected regions are filled with the
        // outline color over the mask.
        canvas.drawPath(selectedPath, outlinePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x
        val y = event.y
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Only ACTION_DOWN is handled. The first rectangle in list order that contains the
                // tap is toggled: removed if it is already selected, otherwise added. Returning
                // right after the removal stops iteration over the modified list. Taps outside
                // every region fall through to the default handling.
                formulaRects.forEach { rect ->
                    if (rect.contains(x, y)) {
                        if (selectedRects.isNotEmpty()) {
                            selectedRects.forEach {
                                if (it == rect) {
                                    selectedRects.remove(rect)
                                    setSelectRectangles(selectedRects)
                                    invalidate()
                                    return true
                                }
                            }
                        }
                        selectedRects.add(rect)
                        setSelectRectangles(selectedRects)
                        invalidate()
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The first measurement, with an old size of zero, keeps any selection. A real resize
        // clears it, because recalculateLayout replaces formulaRects with rectangles at new
        // positions that the old selected rectangles no longer equal.
        if (oldw > 0 && oldh > 0) {
            // 尺寸发生变化时，需要清除已选择的区域，因为旧坐标已经不适用于新的布局。
            if (w != oldw || h != oldh) {
                selectedRects.clear()
                selectedPath.reset()
            }
        }

        if (bitmap != null && w > 0 && h > 0) {
            recalculateLayout()
        }
    }
}
