/*
 * Forwards showPreview and hidePreview to the DocumentLifecycleListener last set by setDelegate;
 * with none set, both do nothing.
 */
package preview

object PreviewDelegateRegistry {
    private var delegate: DocumentLifecycleListener? = null

    @JvmStatic
    fun setDelegate(previewDelegateListenerImpl: DocumentLifecycleListener) {
        delegate = previewDelegateListenerImpl
    }

    @JvmStatic
    fun showPreview() {
        delegate?.showPreview()
    }

    @JvmStatic
    fun hidePreview() {
        delegate?.hidePreview()
    }
}
