package note

/**
 * Whether the text tab was opened by the notes app to recognise text for a note. Set when the
 * text page is created from its intent, read by the hint and the capture handling.
 */
object TextNoteMode {
    @JvmStatic
    var isTextNote: Boolean = false
}
