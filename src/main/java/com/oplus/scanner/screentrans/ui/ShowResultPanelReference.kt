/*
 * Lets showResultPanel on a given root view be passed around and run later as a no-argument
 * callback.
 */
package com.oplus.scanner.screentrans.ui

/**
 * Function reference to [ScreenTranslationRootView.showResultPanel].
 */
internal class ShowResultPanelReference(
    private val rootView: ScreenTranslationRootView,
) : () -> Unit {
    override fun invoke() {
        rootView.showResultPanel()
    }
}
