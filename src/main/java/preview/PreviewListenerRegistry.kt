/*
 * Static front for one PreviewObservableRegistry: scale and alpha queries and observer
 * registration go to the listener last set by setPreviewListener.
 */
package preview

object PreviewListenerRegistry {
    private var previewListener: PreviewObservableRegistry? = null

    @JvmStatic
    fun getPreviewScale(): Float {
        previewListener?.let {
            return it.getPreviewScale()
        }
        // Without a listener the scale falls back to 1, alpha does the same, and observer calls
        // are dropped.
        return 1F
    }

    @JvmStatic
    fun getPreviewAlpha(): Float {
        previewListener?.let {
            return it.getPreviewAlpha()
        }
        return 1F
    }

    @JvmStatic
    fun setPreviewListener(previewListenerImpl: PreviewObservableRegistry) {
        previewListener = previewListenerImpl
    }

    @JvmStatic
    fun addObserver(observer: FormulaPanelController) {
        previewListener?.addObserver(observer)
    }

    @JvmStatic
    fun removeObserver(observer: FormulaPanelController) {
        previewListener?.removeObserver(observer)
    }
}
