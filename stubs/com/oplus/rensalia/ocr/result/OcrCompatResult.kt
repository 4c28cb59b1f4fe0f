// Stand-in for the on-device OCR SDK's compatible result: the recognised OCRResult and, when the
// older OCR service gave it, its whole text.
package com.oplus.rensalia.ocr.result

class OcrCompatResult @JvmOverloads constructor(val ocrResult: OCRResult?, private val text: String? = null) {
    /** The whole text: the service's own when it gave one, else the items' texts, one a line. */
    val allText: String?
        get() = text ?: ocrResult?.items?.filterNotNull()?.joinToString("\n") { it.text ?: "" }
}
