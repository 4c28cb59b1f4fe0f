/*
 * Wraps one segmented word with its start and end indices, optional per-character boxes and
 * optional same-row entries. Its equality and hashing compare array contents rather than array
 * identity.
 */
package com.oplus.supertext.core.data

data class CwsResultWrap(
    val startIndex: Int,
    val endIndex: Int,
    val word: String,
    var charBoxes: Array<DoubleArray>? = null,
    var sameRowCws: Array<SameRowCws>? = null

) {

    /**
     * Requires exactly the same class. charBoxes is compared deeply because each element is itself
     * a DoubleArray, while sameRowCws is compared element by element with SameRowCws equality. Two
     * null arrays match, but a null array and a non-null one do not.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as CwsResultWrap

        if (startIndex != that.startIndex) return false
        if (endIndex != that.endIndex) return false
        if (word != that.word) return false
        if (charBoxes != null) {
            if (that.charBoxes == null) {
                return false
            }
            if (!charBoxes.contentDeepEquals(that.charBoxes)) {
                return false
            }
        } else {
            if (that.charBoxes != null) {
                return false
            }
        }
        if (sameRowCws != null) {
            if (that.sameRowCws == null) {
                return false
            }
            if (!sameRowCws.contentEquals(that.sameRowCws)) return false
        } else {
            if (that.sameRowCws != null) {
                return false
            }
        }

        return true
    }

    /**
     * Uses the content hashes of the arrays, matching equals, so two instances with equal array
     * contents give the same hash.
     */
    override fun hashCode(): Int {
        var result = startIndex
        result = 31 * result + endIndex
        result = 31 * result + word.hashCode()
        result = 31 * result + (charBoxes?.contentDeepHashCode() ?: 0)
        result = 31 * result + (sameRowCws?.contentHashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "CwsResultWrap(startIndex=$startIndex, endIndex=$endIndex, word=$word, charBoxes=${charBoxes?.contentToString()}, sameRowCws=${sameRowCws?.contentToString()})"
    }
}
