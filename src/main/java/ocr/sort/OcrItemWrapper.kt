/*
 * Wraps an OCR item with its original angle and a mutable row and column position.
 */
package ocr.sort

import com.oplus.rensalia.ocr.result.OCRItem

class OcrItemWrapper(
    val ocrItem: OCRItem,
    val angle: Int,
) {
    var row: Int = 0
    var column: Int = 0
    val sortKey: Int
        get() = row * 1000 + column
}
