/*
 * Builds a closed outline Path for a rectangle with sized corners. appendShape first prepares each
 * of four positions, clockwise from top-right (0 top-right, 1 bottom-right, 2 bottom-left, 3
 * top-left). For each, it builds a corner ShapePath and a matrix that moves it to that rectangle
 * corner and rotates it by a multiple of 90 degrees, plus an edge matrix anchored at the corner's
 * start point. A second pass appends each corner and then the edge toward the next corner. An edge
 * that overlaps a corner goes into a separate edgePath, which is unioned in at the end. Scratch
 * arrays and paths are reused fields, so calls on one instance must not overlap.
 */
package shape

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.hypot

//创建通过指定UI相关参数通关形状模型构造右路径工具类
class ShapePathProvider {
    companion object {

    }

    /**
     * Filled in init and never set to null, so the elvis returns below do not fire in practice.
     */
    private val cornerPaths = arrayOfNulls<ShapePath>(4)
    private val cornerMatrices: Array<Matrix?> = arrayOfNulls<Matrix>(4)
    private val edgeMatrices: Array<Matrix?> = arrayOfNulls<Matrix>(4)


    private val tempPoint = PointF()
    private val edgePath = Path()
    private val boundsPath = Path()
    private val tempEdge = ShapePath()
    private val tempPoints = FloatArray(2)
    private val tempPoints2 = FloatArray(2)

    //重叠路径
    private val overlapPath = Path()
    private val intersectPath = Path()

    //用于包围drawable 和shadow 路径的发生和变化事件
    interface ShapePathListener {
        //当边角位置的形状路径生成时调用，位置为0-3
        fun onCornerPath(shapePath: ShapePath, matrix: Matrix, index: Int)

        //当边位置的形状路径生成时调用，位置为0-3
        fun onEdgePath(shapePath: ShapePath, matrix: Matrix, index: Int)
    }

    init {
        for (i in 0 until 4) {
            cornerPaths[i] = ShapePath()
            cornerMatrices[i] = Matrix()
            edgeMatrices[i] = Matrix()
        }
    }

    /**
     * Index 0 gives 90, 1 gives 180, 2 gives 270 and 3 gives 0 degrees.
     */
    private fun getEdgeAngle(index: Int): Float {
        return (((index + 1) % 4) * 90).toFloat()
    }

    /**
     * Bundles the inputs of one appendShape call so the append helpers can share them.
     */
    data class ShapeAppearancePathSpec(
        val shapeAppearanceModel: CornerSizes,
        val bounds: RectF,
        val pathListener: ShapePathListener?,
        val path: Path
    )

    //添加角路径
    fun appendCorner(pathSpec: ShapeAppearancePathSpec, index: Int) {
        /**
         * cornerPaths[index] holds the corner shape that prepareCorner built.
         */
        val shapePath = cornerPaths[index] ?: return
        val matrix = cornerMatrices[index] ?: return
        /**
         * Maps the corner's end point into shape coordinates.
         */
        tempPoints[0] = shapePath.getEndX()
        tempPoints[1] = shapePath.getEndY()
        matrix.mapPoints(tempPoints)
        /**
         * Corner 0 starts the contour; each later corner is joined by a straight line from
         * wherever the previous edge ended.
         */
        if (index == 0) {
            pathSpec.path.moveTo(tempPoints[0], tempPoints[1])
        } else {
            pathSpec.path.lineTo(tempPoints[0], tempPoints[1])
        }
        shapePath.applyToPath(matrix, pathSpec.path)
        pathSpec.pathListener?.onCornerPath(shapePath, matrix, index)
    }

    //添加边路径
    fun appendEdge(pathSpec: ShapeAppearancePathSpec, index: Int) {
        val shapePath = cornerPaths[index] ?: return
        val matrix = edgeMatrices[index] ?: return
        val cornerMatrix = cornerMatrices[index] ?: return
        val nextIndex = (index + 1) % 4
        val nextShapePath = cornerPaths[nextIndex] ?: return
        val nextMatrix = cornerMatrices[nextIndex] ?: return

        // Takes this corner's start and the next corner's end in shape coordinates; the distance
        // between them is the edge length.
        tempPoints[0] = shapePath.getStartX()
        tempPoints[1] = shapePath.getStartY()
        cornerMatrix.mapPoints(tempPoints)
        tempPoints2[0] = nextShapePath.getEndX()
        tempPoints2[1] = nextShapePath.getEndY()
        nextMatrix.mapPoints(tempPoints2)

        val edgeDiff = hypot(
            (tempPoints[0] - tempPoints2[0]).toDouble(),
            (tempPoints[1] - tempPoints2[1]).toDouble()
        )
        getEdgeCenterDistance(pathSpec.bounds, index)
        tempEdge.reset(0f, 0f)
        // Shortened by 0.001 and floored at 0, so corners 10 apart give 9.999, and corners that
        // meet give a length of 0 rather than a negative one.
        ShapePathUtils.Helper.shortenEdge(
            (edgeDiff.toFloat() - 0.001f).coerceAtLeast(0f), tempEdge
        )

        // The edge is turned into a standalone path so it can be tested against both neighbouring
        // corners before being placed.
        overlapPath.reset()
        tempEdge.applyToPath(matrix, overlapPath)
        if (edgeIntersectsBounds(overlapPath, index) ||
            edgeIntersectsBounds(overlapPath, nextIndex)
        ) {
            // An overlapping edge goes to edgePath instead of the main contour.
            connectEdgePath(matrix)
        } else {
            tempEdge.applyToPath(matrix, pathSpec.path)
        }
        pathSpec.pathListener?.onEdgePath(tempEdge, matrix, index)
    }

    //连接边路径
    fun connectEdgePath(edgeMatrix: Matrix) {
        overlapPath.op(overlapPath, boundsPath, Path.Op.DIFFERENCE)

        tempPoints[0] = tempEdge.getEndX()
        tempPoints[1] = tempEdge.getEndY()
        edgeMatrix.mapPoints(tempPoints)
        // Starts a separate contour in edgePath at the edge's mapped end point.
        edgePath.moveTo(tempPoints[0], tempPoints[1])

        tempEdge.applyToPath(edgeMatrix, edgePath)
    }

    //创建圆角空间形状路径
    fun appendShape(
        shapeAppearanceModel: CornerSizes?,
        bounds: RectF,
        path: Path,
        pathListener: ShapePathListener? = null,
    ) {
        // A null model leaves the output path untouched.
        if (shapeAppearanceModel == null) return
        path.rewind()
        edgePath.rewind()
        boundsPath.rewind()
        // The first appendEdge call tests edges against boundsPath, so it must hold the current
        // rectangle.
        boundsPath.addRect(bounds, Path.Direction.CW)

        val pathSpec = ShapeAppearancePathSpec(shapeAppearanceModel, bounds, pathListener, path)

        // Every corner must be prepared before the second loop, because appendEdge reads the
        // following corner; for example, edge 3 needs corner 0.
        for (i in 0 until 4) {
            prepareCorner(pathSpec, i)
            prepareEdge(i)
        }


        for (i in 0 until 4) {
            appendCorner(pathSpec, i)
            appendEdge(pathSpec, i)
        }

        path.close()
        edgePath.close()

        // The union runs only when at least one edge was diverted into edgePath.
        if (!edgePath.isEmpty) {
            path.op(edgePath, Path.Op.UNION)
        }

    }

    //设置角点
    fun setCornerPoint(index: Int, bounds: RectF, pointF: PointF) {
        // Positions go clockwise from top-right and match getCornerSize; any other index falls
        // back to position 0.
        when (index) {
            0 -> pointF.set(bounds.right, bounds.top)
            1 -> pointF.set(bounds.right, bounds.bottom)
            2 -> pointF.set(bounds.left, bounds.bottom)
            3 -> pointF.set(bounds.left, bounds.top)
            else -> pointF.set(bounds.right, bounds.top)
        }
    }

    //获取角的大小
    fun getCornerSize(index: Int, shapeAppearanceModel: CornerSizes): Float {
        return when (index) {
            0 -> shapeAppearanceModel.getTopRight()
            1 -> shapeAppearanceModel.getBottomRight()
            2 -> shapeAppearanceModel.getBottomLeft()
            3 -> shapeAppearanceModel.getTopLeft()
            else -> shapeAppearanceModel.getTopRight()
        }
    }


    /**
     * Takes corner index's mapped start point and returns its distance from the bounds centre,
     * measured along y for indices 0 and 2 and along x for 1 and 3.
     */
    fun getEdgeCenterDistance(bounds: RectF, index: Int): Float {
        val shapePath: ShapePath = cornerPaths[index] ?: return 0f
        val matrix: Matrix = cornerMatrices[index] ?: return 0f

        tempPoints[0] = shapePath.getStartX()
        tempPoints[1] = shapePath.getStartY()
        matrix.mapPoints(tempPoints)

        return when (index) {
            0, 2 -> abs(bounds.centerY() - tempPoints[1])
            1 -> abs(bounds.centerX() - tempPoints[0])
            3 -> abs(bounds.centerX() - tempPoints[0])
            else -> abs(bounds.centerY() - tempPoints[1])
        }
    }

    /**
     * Intersects the given path in place with corner index placed by its matrix.
     */
    fun edgeIntersectsBounds(edgePath: Path, index: Int): Boolean {
        val shapePath = cornerPaths[index] ?: return false
        val matrix: Matrix = cornerMatrices[index] ?: return false

        intersectPath.reset()

        shapePath.applyToPath(matrix, intersectPath)

        val rectF = RectF()

        edgePath.computeBounds(rectF, true)
        intersectPath.computeBounds(rectF, true)
        edgePath.op(intersectPath, Path.Op.INTERSECT)
        edgePath.computeBounds(rectF, true)

        // True whenever that intersection has positive width and height.
        return !rectF.isEmpty || rectF.width() > 1f && rectF.height() > 1f
    }

    fun prepareCorner(pathSpec: ShapeAppearancePathSpec, i: Int) {
        val shapePath = cornerPaths[i] ?: return
        val matrix = cornerMatrices[i] ?: return
        val cornerSize: Float = getCornerSize(i, pathSpec.shapeAppearanceModel)
        // Rebuilds corner i from its size and a 90-degree angle.
        ShapePathUtils.Helper.applyCorner(shapePath, 90f, cornerSize)
        val angle: Float = getEdgeAngle(i)
        matrix.reset()
        setCornerPoint(i, pathSpec.bounds, tempPoint)
        // Translating first and then pre-rotating makes the rotation pivot on the rectangle
        // corner; for example, index 1 sits at bottom-right, turned 180 degrees.
        matrix.setTranslate(tempPoint.x, tempPoint.y)
        matrix.preRotate(angle)
    }

    /**
     * Needs prepareCorner(i) to have run first, because it anchors the edge at the corner's mapped
     * start point; appendShape's loop keeps that order.
     */
    fun prepareEdge(i: Int) {
        val shapePath: ShapePath = cornerPaths[i] ?: return
        val matrix = edgeMatrices[i] ?: return
        val cornerMatrix = cornerMatrices[i] ?: return

        tempPoints[0] = shapePath.getStartX()
        tempPoints[1] = shapePath.getStartY()
        cornerMatrix.mapPoints(tempPoints)
        val angle: Float = getEdgeAngle(i)
        matrix.reset()
        matrix.setTranslate(tempPoints[0], tempPoints[1])
        matrix.preRotate(angle)
    }
}
