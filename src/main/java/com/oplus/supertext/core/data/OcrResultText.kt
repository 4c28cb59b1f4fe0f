/*
 * Pairs an OCR result with a text that the two-argument constructor fills by joining every item's
 * text in order.
 */
package com.oplus.supertext.core.data

import com.oplus.rensalia.ocr.result.OCRResult

class OcrResultText(
    val ocrResult: OCRResult,
    private var text: String,
    private val index: Int
) {

    constructor(
        ocrResult: OCRResult, index: Int
    ) : this(
        ocrResult = ocrResult, text = "", index = index
    ) {
        // Runs after the primary constructor has stored ocrResult, so buildText can read its
        // items; null items give an empty text.
        text = buildText()
    }

    private fun buildText(): String {
        val builder = StringBuilder()
        val items = ocrResult.items
        if (items != null) {
            for (item in items) {
                builder.append(item.text)
            }
        }
        return builder.toString()
    }
}
