/*
 * Holds the texts and the language pair for a translation panel; every field except fromText can
 * be reassigned.
 */
package com.oplus.scanner.unit.translate.engine.panel

import com.oplus.scanner.unit.translate.engine.language.Language

data class TranslatePanelData(
    val fromText: String?,
    var toText: String?,
    var fromLanguage: Language,
    var toLanguage: Language
)
