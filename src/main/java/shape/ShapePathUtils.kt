package shape

/** Builds the corner and edge outlines that ShapePathProvider joins into a rounded shape. */
class ShapePathUtils {
    companion object Helper {
        /** A rounded corner of [size] turning through [angle] degrees, starting on the corner's left edge. */
        fun applyCorner(shapePath: ShapePath, angle: Float, size: Float) {
            shapePath.reset(0f, size)
            shapePath.addArc(0f, 0f, 2 * size, 2 * size, 180f, angle)
        }

        /** A straight edge of [length] from the current point of [shapePath]. */
        fun shortenEdge(length: Float, shapePath: ShapePath) {
            shapePath.lineTo(length, 0f)
        }
    }
}
