/*
 * Draws a bitmap scaled to fit and centred in the view, covers everything outside rounded outlines
 * around formula rectangles with a mask colour, and lets taps toggle which outlines are selected
 * and drawn in the selection colour. setBitmap has to run after layout and before setFormulaList,
 * because it computes the scale from the view size, and setFormulaList uses that scale plus
 * centring offsets to map the rectangles from bitmap to view coordinates. setFormulaList builds
 * the mask path from all rectangles, while the selection path is rebuilt from the selected subset
 * on every change. Selected entries are RectF objects taken from allRectangles, and
 * getSelectFormulaDataList maps them back to FormulaData through RectF equality.
 */
package com.oplus.scanner.ui.text.formula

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

import com.oplus.supertext.core.utils.s_2

import formulares.ColorRes
import formulares.DimenRes

import kotlin.math.min

class FormulaImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * The host is told whether every rectangle or none is selected after each change, and,
     * rectangle by rectangle, whether a press landed inside.
     */
    interface SelectionListener {
        fun onSelectionChanged(isAllSelect: Boolean, isClearAll: Boolean)
        fun onRectangleTouch(hasSelect: Boolean)
    }

    /**
     * While null, onDraw skips the image and scaleToView uses zero offsets.
     */
    private var bitmap: Bitmap? = null
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = context.resources.getColor(ColorRes.formula_mask)
    }
    /**
     * No style is set, so Paint's default FILL applies and selected outlines are filled with this
     * colour.
     */
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        color = context.resources.getColor(ColorRes.formula_selected)
    }
    /**
     * View-coordinate rectangles in the order of the list given to setFormulaList.
     */
    private var allRectangles = mutableListOf<RectF>()
    /**
     * Holds RectF instances from allRectangles; selectAll and touch handling change this list in
     * place.
     */
    private var selectedRectangles = mutableListOf<RectF>()
    /**
     * Outlines of all rectangles; onDraw masks everything outside this path, and an empty path
     * skips the mask.
     */
    private var clipPath = Path()
    private var selectionPath = Path()
    /**
     * drawBorder truncates this to Int, so 4.7 pixels becomes 4.
     */
    private var borderWidth = resources.getDimension(DimenRes.formula_border_width)

    /**
     * Scratch objects reused by every drawBorder call instead of allocating per rectangle.
     */
    private val workPath = Path()
    private val pathMeasure = PathMeasure()
    /**
     * Bitmap-to-view factor; stays 1 until setBitmap runs.
     */
    private var scale = 1f
    /**
     * Copies of the input entries that carry the view-coordinate rectangles, so their rectF equals
     * the matching entry of allRectangles.
     */
    private var formulaDataList = mutableListOf<FormulaData>()
    private var listener: SelectionListener? = null

    /**
     * Returns [p0] moved [borderWidth] away from both [p1] and [p2].
     */
    private fun drawCornerArc(p0: PointF, p1: PointF, p2: PointF, borderWidth: Int): PointF {
        // temp1 and temp2 divide the offsets below, so a zero result from s_2.e makes the returned
        // point NaN or infinite.
        var temp1 = s_2.e(p0, p1)
        var temp2 = s_2.e(p0, p2)
        var v1 = (p0.x - p1.x) * borderWidth.toFloat() / temp1 to (p0.y - p1.y) * borderWidth.toFloat() / temp1
        var v2 = (p0.x - p2.x) * borderWidth.toFloat() / temp2 to (p0.y - p2.y) * borderWidth.toFloat() / temp2
        // p0 moves along the sum of both scaled differences, away from both neighbours, which for
        // a rectangle corner is diagonally outward.
        val fx = v1.first + v2.first + p0.x
        val fy = v1.second + v2.second + p0.y
        return PointF(fx, fy)
    }

    /**
     * Adds the outline of the given corners, pushed out by the border width and with rounded corners, to [path].
     */
    private fun drawBorder(
        leftTop: PointF, rightTop: PointF, rightBottom: PointF, leftBottom: PointF, path: Path
    ) {
        val distance = borderWidth.toInt()
        // Each corner is pushed away from its two adjacent corners, so lt, rt, rb and lb form the
        // rectangle grown outward.
        val lt = drawCornerArc(leftTop, leftBottom, rightTop, distance)
        val rt = drawCornerArc(rightTop, rightBottom, leftTop, distance)
        val rb = drawCornerArc(rightBottom, rightTop, leftBottom, distance)
        val lb = drawCornerArc(leftBottom, leftTop, rightBottom, distance)
        // workPath is reset before it holds this rectangle's straight outline; it is only
        // measured, never drawn.
        workPath.reset()
        workPath.apply {
            moveTo(lt.x, lt.y)
            lineTo(rt.x, rt.y)
            lineTo(rb.x, rb.y)
            lineTo(lb.x, lb.y)
            close()
        }
        // The s_2.e results for the edges in path order; despite the names, leftSide is the lt to
        // rt edge and topSide the rt to rb edge. They are used below as distances along workPath.
        val leftSide = s_2.e(lt, rt)
        val topSide = s_2.e(rt, rb)
        val rightSide = s_2.e(rb, lb)
        val bottomSide = s_2.e(lb, lt)
        // The corner cut is one sixth of the smaller of the first two edges; edges of 120 and 60
        // give 10 at every corner.
        val cornerCurveRadio = min(leftSide, topSide) / 6
        // forceClosed is false, but close() already added the lb to lt edge, so the measured
        // length includes it.
        pathMeasure.setPath(workPath, false)
        val floatArray = FloatArray(2)
        // Points A to H lie cornerCurveRadio before and after each corner along the outline: H and
        // A around lt, B and C around rt, D and E around rb, F and G around lb. With a cut of 10
        // and a first edge of 120, A is at 10, B at 110 and C at 130.
        pathMeasure.getPosTan(0f + cornerCurveRadio, floatArray, null)
        val pointA = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(0f + leftSide - cornerCurveRadio, floatArray, null)
        val pointB = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(0f + leftSide + cornerCurveRadio, floatArray, null)
        val pointC = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(0f + leftSide + topSide - cornerCurveRadio, floatArray, null)
        val pointD = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(0f + leftSide + topSide + cornerCurveRadio, floatArray, null)
        val pointE = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(
            0f + leftSide + topSide + rightSide - cornerCurveRadio,
            floatArray,
            null
        )
        val pointF = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(
            0f + leftSide + topSide + rightSide + cornerCurveRadio,
            floatArray,
            null
        )
        val pointG = PointF(floatArray[0], floatArray[1])
        pathMeasure.getPosTan(
            0f + leftSide + topSide + rightSide + bottomSide - cornerCurveRadio,
            floatArray,
            null
        )
        val pointH = PointF(floatArray[0], floatArray[1])

        // Straight runs join the flanking points, and each corner becomes a quadratic curve with
        // the sharp corner as its control point; each rectangle starts a new contour with moveTo.
        path.apply {
            moveTo(pointA.x, pointA.y)
            lineTo(pointB.x, pointB.y)
            quadTo(rt.x, rt.y, pointC.x, pointC.y)
            lineTo(pointD.x, pointD.y)
            quadTo(rb.x, rb.y, pointE.x, pointE.y)
            lineTo(pointF.x, pointF.y)
            quadTo(lb.x, lb.y, pointG.x, pointG.y)
            lineTo(pointH.x, pointH.y)
            quadTo(lt.x, lt.y, pointA.x, pointA.y)
        }
    }

    /**
     * Returns a new Path with one rounded outline for each rectangle that has a positive width and
     * height.
     */
    private fun buildRectanglesPath(rectangles: List<RectF>): Path {
        val path = Path()
        // Rectangles with zero or negative width or height are skipped, so drawBorder never gets
        // two equal corners.
        rectangles.forEach { rectangle ->
            if (rectangle.width() > 0 && rectangle.height() > 0) {
                val leftTop = PointF(rectangle.left, rectangle.top)
                val rightTop = PointF(rectangle.right, rectangle.top)
                val rightBottom = PointF(rectangle.right, rectangle.bottom)
                val leftBottom = PointF(rectangle.left, rectangle.bottom)
                drawBorder(leftTop, rightTop, rightBottom, leftBottom, path)
            }
        }
        return path
    }

    /**
     * Uses the same scale and centring offsets as onDraw; a 1000×500 bitmap in a 500×500 view
     * gives scale 0.5, offsetX 0 and offsetY 125, so (100,100,300,200) becomes (50,175,150,225).
     * onDraw rounds its target to whole pixels, so the two can differ by less than a pixel.
     */
    private fun scaleToView(formulaList: List<FormulaData>): Pair<MutableList<RectF>, MutableList<FormulaData>> {
        val bmp = bitmap
        val offsetX = if (bmp != null) (width - bmp.width * scale) / 2 else 0f
        val offsetY = if (bmp != null) (height - bmp.height * scale) / 2 else 0f
        val scaleRectangles = mutableListOf<RectF>()
        val result = mutableListOf<FormulaData>()
        formulaList.forEach {
            val rectF = RectF(
                it.rectF.left * scale + offsetX,
                it.rectF.top * scale + offsetY,
                it.rectF.right * scale + offsetX,
                it.rectF.bottom * scale + offsetY
            )
            scaleRectangles.add(rectF)
            // The new FormulaData holds the same RectF instance as the entry in scaleRectangles.
            result.add(FormulaData(rectF, it.weight, it.formula))
        }
        return scaleRectangles to result
    }

    /**
     * Callers pass selectedRectangles itself, so the reassignment keeps the same list, and the
     * path is rebuilt from it.
     */
    private fun setSelectRectangles(rectangles: MutableList<RectF>) {
        selectedRectangles = rectangles
        selectionPath.reset()
        selectionPath = buildRectanglesPath(selectedRectangles)
        invalidate()
    }

    /**
     * The listener hears (true, false) even when there are no rectangles.
     */
    fun selectAll() {
        selectedRectangles.clear()
        selectedRectangles.addAll(allRectangles)
        setSelectRectangles(selectedRectangles)
        listener?.onSelectionChanged(
            true,
            false
        )
    }

    /**
     * Matches by RectF equality, so the result follows selection order, not formula order, and a
     * rectangle equal to several entries adds each of them.
     */
    fun getSelectFormulaDataList(): MutableList<FormulaData> {
        val list = mutableListOf<FormulaData>()
        selectedRectangles.forEach { selectedRect ->
            formulaDataList.forEach {
                if (selectedRect == it.rectF) {
                    list.add(it)
                }
            }
        }
        return list
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { bmp ->
            val viewWidth = width
            val viewHeight = height
            val imageWidth = bmp.width
            val imageHeight = bmp.height
            // Sizes are truncated to whole pixels and centred: a 1000×500 bitmap at scale 0.5 in a
            // 500×500 view is drawn to (0,125,500,375).
            val displayWidth = (imageWidth * scale).toInt()
            val displayHeight = (imageHeight * scale).toInt()
            val left = (viewWidth - displayWidth) / 2
            val top = (viewHeight - displayHeight) / 2
            val src = Rect(0, 0, imageWidth, imageHeight)
            val dst = Rect(left, top, left + displayWidth, top + displayHeight)
            canvas.drawBitmap(bmp, src, dst, null)
        }
        // save and restore limit the clip-out to the mask fill, so the selection path drawn
        // afterwards is not clipped.
        canvas.save()
        if (!clipPath.isEmpty) {
            // clipOutPath requires API level 26 or higher.
            canvas.clipOutPath(clipPath)
            // Everything outside the formula outlines, bitmap included, is covered with the mask
            // colour.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)
        }
        canvas.restore()
        // Drawn last so selected outlines appear over both the bitmap and the mask.
        canvas.drawPath(selectionPath, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x
        val y = event.y
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A tap on a formula toggles its selection
                for (rectF in allRectangles) {
                    // onRectangleTouch(false) fires for each rectangle checked before the hit, or
                    // for every rectangle when the press misses them all.
                    if (!rectF.contains(x, y)) {
                        listener?.onRectangleTouch(false)
                        continue
                    }
                    listener?.onRectangleTouch(true)
                    // A tap on a selected rectangle removes it, otherwise adds it; with 3
                    // rectangles and 2 selected, tapping the third reports (true, false).
                    if (selectedRectangles.any { it == rectF }) {
                        selectedRectangles.remove(rectF)
                        listener?.onSelectionChanged(
                            selectedRectangles.size == allRectangles.size,
                            selectedRectangles.size == 0
                        )
                    } else {
                        selectedRectangles.add(rectF)
                        listener?.onSelectionChanged(
                            selectedRectangles.size == allRectangles.size,
                            selectedRectangles.size == 0
                        )
                    }
                    setSelectRectangles(selectedRectangles)
                    invalidate()
                    // Only the first rectangle that contains the point is toggled; returning true
                    // claims the down event, so the later events of the gesture also come here and
                    // take the else branch.
                    return true
                }
            }

            else -> {
                return super.onTouchEvent(event)
            }
        }
        // Reached when the press hits no rectangle; the default View handling then decides whether
        // later events arrive.
        return super.onTouchEvent(event)
    }

    /**
     * Fits the whole bitmap while keeping its aspect ratio; 1000×500 into 500×500 gives min(0.5,
     * 1.0) = 0.5. If the view is not yet laid out, width or height is 0 and so is the scale.
     * Existing rectangles are not rescaled here.
     */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        val viewWidth = width
        val viewHeight = height
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height
        val scaleX = viewWidth.toFloat() / imageWidth
        val scaleY = viewHeight.toFloat() / imageHeight
        scale = min(scaleX, scaleY)
        invalidate()
    }

    /**
     * Replaces all rectangles and the mask but leaves selectedRectangles and selectionPath
     * unchanged.
     */
    fun setFormulaList(formulaList: List<FormulaData>) {
        val pair = scaleToView(formulaList)
        allRectangles = pair.first
        clipPath = buildRectanglesPath(allRectangles)
        formulaDataList = pair.second
        invalidate()
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setTouch(selectionListener: SelectionListener) {
        this@FormulaImageView.listener = selectionListener
    }
}
