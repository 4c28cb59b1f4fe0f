/*
 * Stand-in: a recognised text block of a photo translation, as the AI translation service client
 * hands it back (see TextRecognizeHelper). Coordinates are the block's corners in the image sent.
 */
package com.oplus.rensalia.translation.model

class PhotoTranslateItem {
    var sourceText: String? = null
    var translateText: String? = null
    var paragraphNo: Int = 0
    var coordinates: List<Coordinates>? = null
    var paragraphCoordinates: List<Coordinates>? = null
    var textColor: IntArray? = null
    var backgroundColor: IntArray? = null
}
