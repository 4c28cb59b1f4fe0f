/*
 * Models one text piece as a four-corner quadrilateral with its line, paragraph and index, and
 * answers geometric questions about it. The constructor derives bounds, a center and a closed
 * outline from the corners once, so they do not follow later changes to the PointF objects.
 * compareTo orders pieces left to right within a row and by top edge between rows; containsPoint
 * and containsPointInterpolated hit-test a point against the whole quad or a trimmed part of it.
 */
package com.oplus.supertext.core.data

import android.graphics.Path
import android.graphics.PointF

class TextPointData(
    val lineIndex: Int,
    val textIndex: Int,
    val text: String,
    private val isLineLastWord: Boolean,
    val isParagraphLast: Boolean,
    val paragraphId: Int,
    val topLeft: PointF,
    val topRight: PointF,
    val bottomRight: PointF,
    val bottomLeft: PointF,
    private val charCount: Int
) : Comparable<TextPointData> {

    /**
     * Min and max over all four corners give the smallest upright box around a tilted quad.
     */
    val top = minOf(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y)
    val bottom = maxOf(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y)
    val left = minOf(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x)
    val right = maxOf(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x)
    /**
     * Plain average of the corners; for (0,0),(10,0),(10,10),(0,10) it is (5,5).
     */
    val center =
        PointF(
            ((topLeft.x + topRight.x + bottomRight.x + bottomLeft.x) / 4),
            ((topLeft.y + topRight.y + bottomRight.y + bottomLeft.y) / 4)
        )
    /**
     * Closed path through the corners in the order top-left, top-right, bottom-right, bottom-left,
     * back to top-left.
     */
    val outline =
        Path().apply {
            moveTo(topLeft.x, topLeft.y); lineTo(topRight.x, topRight.y)
            lineTo(bottomRight.x, bottomRight.y)
            lineTo(bottomLeft.x, bottomLeft.y)
            lineTo(topLeft.x, topLeft.y)
        }
    private val corners = arrayOf(topLeft, topRight, bottomRight, bottomLeft)

    companion object {
        private const val EPSILON: Double = 1e-6
    }

    override fun compareTo(other: TextPointData): Int {
        // Identical corners give 0, whatever the text; so do two boxes of one row with the same
        // left edge, or of two rows with the same top. Swapping any pair flips the sign.
        if (topLeft == other.topLeft && topRight == other.topRight && bottomRight == other.bottomRight && bottomLeft == other.bottomLeft) {
            return 0
        }
        // Overlap is measured against the shorter box: tops 0 and 4 with bottoms 10 and 12 overlap
        // 6 over height 8, ratio 0.75, so left edges decide. EPSILON avoids dividing by zero for a
        // zero-height box, whose ratio then comes out 0.
        val overlapVertical = maxOf(0f, minOf(bottom, other.bottom) - maxOf(top, other.top))
        val minHeight = minOf(bottom - top, other.bottom - other.top)
        val verticalOverlap = overlapVertical / (minHeight + EPSILON)

        // Ratios at or below 0.6 compare tops instead; tops 0 and 7 with bottoms 10 and 17 overlap
        // 3 over 10, ratio 0.3.
        val isInSameRow = verticalOverlap > 0.6
        return if (isInSameRow) left.compareTo(other.left) else top.compareTo(other.top)
    }

    /**
     * Each term is the cross product of one edge, in corner order, with the vector from its start
     * corner to the point, telling which side of that edge the point lies on. The point is inside
     * when all four signs agree either way round, so either winding works and points on an edge
     * count. For the square (0,0),(10,0),(10,10),(0,10), point (5,5) gives 50 four times and is
     * inside; (15,5) gives 50 then -50 and is outside.
     */
    fun containsPoint(point: PointF): Boolean {
        val abMP =
            (topRight.x - topLeft.x) * (point.y - topLeft.y) - (point.x - topLeft.x) * (topRight.y - topLeft.y)
        val bcMP =
            (bottomRight.x - topRight.x) * (point.y - topRight.y) - (point.x - topRight.x) * (bottomRight.y - topRight.y)
        val cdMP =
            (bottomLeft.x - bottomRight.x) * (point.y - bottomRight.y) - (point.x - bottomRight.x) * (bottomLeft.y - bottomRight.y)
        val daMP =
            (topLeft.x - bottomLeft.x) * (point.y - bottomLeft.y) - (point.x - bottomLeft.x) * (topLeft.y - bottomLeft.y)

        return (abMP >= 0 && bcMP >= 0 && cdMP >= 0 && daMP >= 0) || (abMP <= 0 && bcMP <= 0 && cdMP <= 0 && daMP <= 0)
    }

    /**
     * Same side test on a trimmed quad: with isVertical true both top corners slide down their
     * sides by the interpolation fraction, otherwise both bottom corners slide up to 1 minus it.
     * For a 10-high square and 0.3, true keeps y 3 to 10 and false keeps y 0 to 7; 0 keeps the
     * whole box.
     */
    fun containsPointInterpolated(
        point: PointF,
        interpolation: Float, isVertical: Boolean
    ): Boolean {
        val verticalInterpolatedTop = if (isVertical) PointF(
            topLeft.x + (bottomLeft.x - topLeft.x) * interpolation,
            topLeft.y + (bottomLeft.y - topLeft.y) * interpolation
        ) else topLeft
        val verticalInterpolatedBottom =
            if (isVertical) bottomLeft else PointF(
                topLeft.x + (bottomLeft.x - topLeft.x) * (1 - interpolation),
                topLeft.y + (bottomLeft.y - topLeft.y) * (1 - interpolation)
            )
        val verticalInterpolatedRight =
            if (isVertical) PointF(
                topRight.x + (bottomRight.x - topRight.x) * interpolation,
                topRight.y + (bottomRight.y - topRight.y) * interpolation
            ) else topRight
        val verticalInterpolatedLeft =
            if (isVertical) bottomRight else PointF(
                topRight.x + (bottomRight.x - topRight.x) * (1 - interpolation),
                topRight.y + (bottomRight.y - topRight.y) * (1 - interpolation)
            )

        // verticalInterpolatedLeft holds the bottom-right corner, so the edges run top-left,
        // top-right, bottom-right, bottom-left as in containsPoint.
        val abMP =
            (verticalInterpolatedRight.x - verticalInterpolatedTop.x) * (point.y - verticalInterpolatedTop.y) - (point.x - verticalInterpolatedTop.x) * (verticalInterpolatedRight.y - verticalInterpolatedTop.y)
        val bcMP =
            (verticalInterpolatedLeft.x - verticalInterpolatedRight.x) * (point.y - verticalInterpolatedRight.y) - (point.x - verticalInterpolatedRight.x) * (verticalInterpolatedLeft.y - verticalInterpolatedRight.y)
        val cdMP =
            (verticalInterpolatedBottom.x - verticalInterpolatedLeft.x) * (point.y - verticalInterpolatedLeft.y) - (point.x - verticalInterpolatedLeft.x) * (verticalInterpolatedBottom.y - verticalInterpolatedLeft.y)
        val daMP =
            (verticalInterpolatedTop.x - verticalInterpolatedBottom.x) * (point.y - verticalInterpolatedBottom.y) - (point.x - verticalInterpolatedBottom.x) * (verticalInterpolatedTop.y - verticalInterpolatedBottom.y)

        return (abMP >= 0 && bcMP >= 0 && cdMP >= 0 && daMP >= 0) || (abMP <= 0 && bcMP <= 0 && cdMP <= 0 && daMP <= 0)
    }

    /**
     * Bounds, center and outline derive from the corners, so comparing the constructor values
     * covers them; PointF equality compares x and y.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextPointData) return false

        if (lineIndex != other.lineIndex) return false
        if (textIndex != other.textIndex) return false
        if (text != other.text) return false
        if (isLineLastWord != other.isLineLastWord) return false
        if (isParagraphLast != other.isParagraphLast) return false
        if (paragraphId != other.paragraphId) return false
        if (topLeft != other.topLeft) return false
        if (topRight != other.topRight) return false
        if (bottomRight != other.bottomRight) return false
        if (bottomLeft != other.bottomLeft) return false
        if (charCount != other.charCount) return false

        return true
    }

    /**
     * Folds the same eleven values as equals with the multiplier 31, so equal pieces hash alike.
     */
    override fun hashCode(): Int {
        var result = lineIndex.hashCode()
        result = 31 * result + textIndex.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + isLineLastWord.hashCode()
        result = 31 * result + isParagraphLast.hashCode()
        result = 31 * result + paragraphId.hashCode()
        result = 31 * result + topLeft.hashCode()
        result = 31 * result + topRight.hashCode()
        result = 31 * result + bottomRight.hashCode()
        result = 31 * result + bottomLeft.hashCode()
        result = 31 * result + charCount.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextPointData(lineIndex=$lineIndex, textIndex=$textIndex, text='$text', isLineLastWord=$isLineLastWord)"
    }
}
