/*
 * Wraps one OCR item with paragraph, row and word index fields that are mutable and start at -1.
 */
package com.oplus.supertext.core.data

import com.oplus.rensalia.ocr.result.OCRItem

class OcrItemData(val item: OCRItem) {
    var paragraphId: Int = -1
    var rowId: Int = -1
    var wordIndex: Int = -1

    override fun toString(): String {
        return "pId=$paragraphId, rId=$rowId, item=(${item.itemId}, ${item.text})"
    }
}
