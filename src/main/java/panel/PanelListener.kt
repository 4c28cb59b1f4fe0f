package panel

/** Told when a result panel has been put on the screen. */
interface PanelListener {
    fun onPanelShown(panel: ResultPanel)
}
