package preview

/** The camera preview as the document pages see it; the document module application sets it. */
interface PreviewObservableRegistry {
    fun addObserver(observer: FormulaPanelController)

    fun removeObserver(observer: FormulaPanelController)

    fun getPreviewAlpha(): Float

    fun getPreviewScale(): Float
}
