package com.oplus.scanner.screentrans.ui

/**
 * Action used when the language picker is dismissed: shows the full-screen
 * translation panel for the given [ScreenTranslationFullParams] via
 * [ScreenTranslationRootView.showFullPanel].
 */
internal class OnLanguagePickerDismissAction(
    private val rootView: ScreenTranslationRootView,
    private val params: ScreenTranslationFullParams,
) : () -> Unit {
    /**
     * Params come from construction time. Nothing is recomputed when the dismiss action runs.
     */
    override fun invoke() {
        rootView.showFullPanel(params)
    }
}
