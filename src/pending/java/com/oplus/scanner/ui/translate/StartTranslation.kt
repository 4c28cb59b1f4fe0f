/*
 * Wraps the translation inputs in a TranslationData, adds the current isAutoTranslateEnabled value
 * as auto, and passes it to openTranslation.
 */
package com.oplus.scanner.ui.translate

import android.net.Uri
import com.oplus.scanner.unit.translate.engine.language.Language

fun TranslateMainPageFragment.startTranslation(
    imageUri: Uri?,
    thumbnailUri: Uri?,
    from: Language?,
    to: Language?,
    thumbnailScale: Float
) {
    openTranslation(TranslateMainPageFragment.TranslationData(
        imageUri = imageUri,
        thumbnailUri = thumbnailUri,
        from = from,
        to = to,
        auto = isAutoTranslateEnabled(),
        thumbnailScale = thumbnailScale
    ))
}
