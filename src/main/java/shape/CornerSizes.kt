/*
 * Mutable set of four corner sizes, all 0 until set; copy() and the copy constructor duplicate
 * every value, and setAllCorners returns the same object so calls can be chained.
 */
package shape

class CornerSizes {
    constructor()
    constructor(other: CornerSizes) {
        this.topLeft = other.topLeft
        this.topRight = other.topRight
        bottomRight = other.bottomRight
        bottomLeft = other.bottomLeft
    }

    //四个角的边长
    private var topLeft = 0f
    private var topRight = 0f
    private var bottomRight = 0f
    private var bottomLeft = 0f

    fun copy(): CornerSizes {
        return CornerSizes(this)
    }

    fun setAllCorners(size: Float): CornerSizes {
        topLeft = size
        topRight = size
        bottomRight = size
        bottomLeft = size
        return this
    }

    fun getBottomLeft(): Float {
        return bottomLeft
    }

    fun getBottomRight(): Float {
        return bottomRight
    }

    fun getTopLeft(): Float {
        return topLeft
    }

    fun getTopRight(): Float {
        return topRight
    }

    /**
     * Uses exact float comparison, so sizes of 4f and 4.0001f count as different.
     */
    fun hasSameCorners(): Boolean {
        val firstCornerSize = topLeft
        return topRight == firstCornerSize && bottomLeft == firstCornerSize && bottomRight == firstCornerSize
    }
}
