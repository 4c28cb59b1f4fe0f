package com.oplus.supertext.core.data

/**
 * Same row chars and points for the corresponding chars.
 *
 * @param sameRowWord [String] The word for all the chars list in current row
 * @param charBoxes   [Array]  Chars boxes list in current row
 */
class SameRowCws(
    private val sameRowWord: String,
    private val charBoxes: Array<DoubleArray>?,
    private val startIndex: Int,
    private val endIndex: Int
) {
    /**
     * A subclass instance is never equal to this class, because javaClass must match exactly.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SameRowCws

        if (sameRowWord != other.sameRowWord) return false
        if (charBoxes != null) {
            if (other.charBoxes == null) return false
            // An Array of DoubleArray needs a deep comparison. Plain != would compare references,
            // so equal box lists would come out unequal.
            if (!charBoxes.contentDeepEquals(other.charBoxes)) return false
        } else if (other.charBoxes != null) return false
        if (startIndex != other.startIndex) return false
        if (endIndex != other.endIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sameRowWord.hashCode()
        // The deep hash keeps hashCode in step with the deep equals. Null boxes hash to 0.
        result = 31 * result + (charBoxes?.contentDeepHashCode() ?: 0)
        result = 31 * result + startIndex
        result = 31 * result + endIndex
        return result
    }

    override fun toString(): String {
        return "SameRowCws(" +
                "sameRowWord=$sameRowWord, " +
                "sameRowCharBoxes=${charBoxes.contentToString()}, " +
                "startIndex=$startIndex, " +
                "endIndex=$endIndex)"
    }
}
