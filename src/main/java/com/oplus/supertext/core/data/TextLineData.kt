/*
 * Describes one line of text: its index, the text span it covers, a bounding TextPointData, the
 * per-piece boxes, and its paragraph and row ids with end-of-row and end-of-paragraph flags.
 * Equality and hashing take every constructor value, so two lines match only when all their pieces
 * match too.
 */
package com.oplus.supertext.core.data

import java.util.ArrayList

class TextLineData(
    val lineIndex: Int,
    val startTextIndex: Int,
    val endTextIndex: Int,
    val boundPointData: TextPointData,
    val textPointDataList: ArrayList<TextPointData>,
    val text: String,
    val paragraphId: Int,
    private val rowId: Int,
    val isRowEnd: Boolean,
    val isParagraphEnd: Boolean,
) {

    /**
     * The point list is compared with ArrayList equality, element by element through
     * TextPointData.equals, so both order and every corner matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextLineData) return false

        if (lineIndex != other.lineIndex) return false
        if (startTextIndex != other.startTextIndex) return false
        if (endTextIndex != other.endTextIndex) return false
        if (boundPointData != other.boundPointData) return false
        if (textPointDataList != other.textPointDataList) return false
        if (text != other.text) return false
        if (paragraphId != other.paragraphId) return false
        if (rowId != other.rowId) return false
        if (isRowEnd != other.isRowEnd) return false
        if (isParagraphEnd != other.isParagraphEnd) return false

        return true
    }

    /**
     * Folds the same ten values as equals with the multiplier 31, in the same order, so equal
     * lines hash alike.
     */
    override fun hashCode(): Int {
        var result = lineIndex.hashCode()
        result = 31 * result + startTextIndex.hashCode()
        result = 31 * result + endTextIndex.hashCode()
        result = 31 * result + boundPointData.hashCode()
        result = 31 * result + textPointDataList.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + paragraphId.hashCode()
        result = 31 * result + rowId.hashCode()
        result = 31 * result + isRowEnd.hashCode()
        result = 31 * result + isParagraphEnd.hashCode()
        return result
    }

    override fun toString(): String {
        return "============ line text data ===========" +
                "lineIndex=$lineIndex\n" +
                "startTextIndex=$startTextIndex\n" +
                "endTextIndex=$endTextIndex\n" +
                "text='$text'\n" +
                "paragraphId=$paragraphId\n" +
                "rowId=$rowId\n\n"
    }
}
