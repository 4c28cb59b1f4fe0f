/*
 * Groups one paragraph's item wrappers with its number and polygon array. Equality compares the
 * array by content and the list element by element, with the wrappers themselves compared by
 * identity. The hash changes whenever wrappers are added to the list.
 */
package ocr.sort

class Paragraph(val paragraphNo: Int, val paragraphRect: DoubleArray, val ocrResultItems: ArrayList<OcrItemWrapper>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Paragraph

        if (paragraphNo != other.paragraphNo) return false
        if (!paragraphRect.contentEquals(other.paragraphRect)) return false
        if (ocrResultItems != other.ocrResultItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paragraphNo
        result = 31 * result + paragraphRect.contentHashCode()
        result = 31 * result + ocrResultItems.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParagraphItem(paragraphNo=$paragraphNo, paragraphRect=${paragraphRect.contentToString()}, ocrResultItems=$ocrResultItems)"
    }
}
