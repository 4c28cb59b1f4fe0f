package com.oplus.scanner.screentrans.ui

import panel.PanelListener
import panel.ResultPanel

/**
 * Result-panel listener that forwards the panel to
 * [ScreenTranslationRootView.onResultPanelShown].
 */
internal class ResultPanelListener(private val rootView: ScreenTranslationRootView) : PanelListener {
    /**
     * Called on whatever thread the panel uses, since no dispatching is added here.
     */
    override fun onPanelShown(panel: ResultPanel) {
        rootView.onResultPanelShown(panel)
    }
}
