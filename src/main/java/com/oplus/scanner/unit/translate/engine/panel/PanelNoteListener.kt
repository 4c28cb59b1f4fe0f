/*
 * Dismisses the panel, passing true, whenever the note callback reports an action.
 */
package com.oplus.scanner.unit.translate.engine.panel

import com.oplus.scanner.common.utils.NoteUtils

internal class PanelNoteListener(
    private val panel: TextTranslationPanel
) : NoteUtils.NoteCallback {

    override fun onNoteAction() {
        panel.dismissPanel(true)
    }
}
