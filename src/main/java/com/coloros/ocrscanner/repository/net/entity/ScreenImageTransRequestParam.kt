/*
 * Holds a source and target language with image bytes, and returns only the image bytes as the
 * body.
 */
package com.coloros.ocrscanner.repository.net.entity

class ScreenImageTransRequestParam(
    val sourceLanguage: String,
    val targetLanguage: String,
    val imageBytes: ByteArray
) : BaseRequest() {
    override fun getBody(): ByteArray? {
        return imageBytes
    }
}
