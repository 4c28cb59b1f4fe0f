package com.oplus.scanner.screentrans.ui

/**
 * Shows the full-screen translation panel for the given [ScreenTranslationFullParams]
 * via [ScreenTranslationRootView.showFullPanel].
 */
internal class OnClickFullAction(
    private val rootView: ScreenTranslationRootView,
    private val params: ScreenTranslationFullParams,
) : () -> Unit {
    /**
     * Same body as OnConfigurationChangedAction and OnLanguagePickerDismissAction. Each uses the
     * params captured at construction.
     */
    override fun invoke() {
        rootView.showFullPanel(params)
    }
}
