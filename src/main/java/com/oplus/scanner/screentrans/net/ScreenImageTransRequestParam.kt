/*
 * Holds the language pair and image for one translation request, and getBody gives BaseRequest the
 * raw image bytes.
 */
package com.oplus.scanner.screentrans.net

class ScreenImageTransRequestParam(val sourceLanguage: String,
                                   val targetLanguage: String,
                                   val imageBytes: ByteArray): BaseRequest() {
    override fun getBody(): ByteArray? {
        return imageBytes;
    }
}
