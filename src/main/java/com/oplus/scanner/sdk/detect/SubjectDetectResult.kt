package com.oplus.scanner.sdk.detect

import android.graphics.Rect

/**
 * @param subjectIndex subject index.
 * @param subjectType  subject type.
 * @param subjectRect The region where the subject is located.
 * @param iconRect Flip icon region.
 * @param iconTouchRect Effective response region of the flip icon.
 */
class SubjectDetectResult(
    val subjectIndex: Int,
    private val subjectType: SubjectDetectType,
    private val subjectRect: Rect,
    val iconRect: Rect,
    val iconTouchRect: Rect
) {
    /**
     * A copy made at construction, so later changes to iconRect do not reach it. It is also left
     * out of equals and hashCode.
     */
    val iconBounds =  Rect().apply { set(iconRect) }

    /**
     * Rect equality compares coordinates, so two results with the same values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubjectDetectResult) return false
        if (subjectIndex != other.subjectIndex) return false
        if (subjectType != other.subjectType) return false
        if (subjectRect != other.subjectRect) return false
        if (iconRect != other.iconRect) return false
        if (iconTouchRect != other.iconTouchRect) return false
        return true
    }

    override fun hashCode(): Int {
        var result = subjectIndex.hashCode()
        result = 31 * result + subjectType.hashCode()
        result = 31 * result + subjectRect.hashCode()
        result = 31 * result + iconRect.hashCode()
        result = 31 * result + iconTouchRect.hashCode()
        return result
    }

    /**
     * Shows only the subject centre, with integer halving: left 10 and right 21 give x 15.
     */
    override fun toString(): String {
        return "(${subjectRect.centerX()}, ${subjectRect.centerY()})"
    }

}
