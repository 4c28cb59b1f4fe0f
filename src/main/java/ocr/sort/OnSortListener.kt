package ocr.sort

import com.oplus.rensalia.ocr.result.OCRResult

/**
 * Told of a sorted OCR result: its paragraphs, the items in reading order, and the result whose
 * items were renumbered in that order.
 */
interface OnSortListener {
    fun onSortResult(paragraphItems: List<Paragraph>, sortResult: List<OcrItemWrapper>, sortOCRResult: OCRResult)
}
