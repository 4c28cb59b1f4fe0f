package com.oplus.scanner.screentrans.ui

/**
 * Action used after a configuration change: shows the full-screen translation
 * panel for the given [ScreenTranslationFullParams] via
 * [ScreenTranslationRootView.showFullPanel].
 */
internal class OnConfigurationChangedAction(
    private val rootView: ScreenTranslationRootView,
    private val params: ScreenTranslationFullParams,
) : () -> Unit {
    /**
     * Shows the params captured at construction. They are not recomputed when the action is
     * invoked.
     */
    override fun invoke() {
        rootView.showFullPanel(params)
    }
}
