package panel

import com.oplus.scanner.unit.translate.engine.language.Language

/** A translated text: [source] in [sourceLanguage] and its [translation] into [targetLanguage]. */
data class TranslationResult(
    val source: String,
    val translation: String,
    val sourceLanguage: Language,
    val targetLanguage: Language,
)
