package panel

/**
 * A panel that shows the translation of a screen zone: screen translation's zone mode keeps the
 * one shown and hands it the answer, or takes it away.
 */
interface ResultPanel {
    /** Shows [result]; an empty source means that the zone held no text. */
    fun showTranslation(result: TranslationResult)

    fun dismiss()
}
