package preview

/** Shows or hides the camera preview for the document pages; the document module application sets it. */
interface DocumentLifecycleListener {
    fun showPreview()

    fun hidePreview()
}
