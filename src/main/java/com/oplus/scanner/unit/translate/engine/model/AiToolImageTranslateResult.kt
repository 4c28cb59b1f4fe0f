package com.oplus.scanner.unit.translate.engine.model

import com.oplus.aiunit.toolbox.model.Coordinates

/**
 * The AI toolbox's answer to one image translation: an error code (0 when it worked) and the
 * translated blocks with the picture's angle.
 */
class AiToolImageTranslateResult(
    var errorCode: Int = 0,
    var result: Result? = null,
) {
    class Result(var angle: Int? = null, var translate: MutableList<Item>? = null)

    /** One translated block: its corners and its paragraph's corners in image pixels. */
    class Item(
        var sourceText: String? = null,
        var translateText: String? = null,
        var paragraphNo: Int = 0,
        var textColor: IntArray? = null,
        var backgroundColor: IntArray? = null,
        var coordinates: MutableList<Coordinates>? = null,
        var paragraphCoordinates: MutableList<Coordinates>? = null,
    )
}
