package shape

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

/**
 * The outline of one corner or edge of a shape, in the corner's own frame: a start point and the lines and
 * arcs that lead from it to the end point. ShapePathProvider turns it into the corner's place with a matrix.
 */
class ShapePath {
    private var startX = 0f
    private var startY = 0f
    private var endX = 0f
    private var endY = 0f
    private val operations = ArrayList<(Matrix, Path) -> Unit>()

    fun getStartX(): Float = startX
    fun getStartY(): Float = startY
    fun getEndX(): Float = endX
    fun getEndY(): Float = endY

    fun reset(startX: Float, startY: Float) {
        this.startX = startX
        this.startY = startY
        endX = startX
        endY = startY
        operations.clear()
    }

    fun lineTo(x: Float, y: Float) {
        val point = floatArrayOf(x, y)
        operations.add { matrix, path ->
            val mapped = point.copyOf()
            matrix.mapPoints(mapped)
            path.lineTo(mapped[0], mapped[1])
        }
        endX = x
        endY = y
    }

    /** An arc of the oval in (left, top, right, bottom), angles in degrees as Path.arcTo takes them. */
    fun addArc(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float) {
        val oval = RectF(left, top, right, bottom)
        operations.add { matrix, path ->
            val inverse = Matrix()
            matrix.invert(inverse)
            path.transform(inverse)
            path.arcTo(oval, startAngle, sweepAngle, false)
            path.transform(matrix)
        }
        val end = Math.toRadians((startAngle + sweepAngle).toDouble())
        endX = (oval.centerX() + oval.width() / 2 * cos(end)).toFloat()
        endY = (oval.centerY() + oval.height() / 2 * sin(end)).toFloat()
    }

    /** Appends the lines and arcs, moved by [matrix], to [path]. */
    fun applyToPath(matrix: Matrix, path: Path) {
        for (operation in operations) {
            operation(matrix, path)
        }
    }
}
