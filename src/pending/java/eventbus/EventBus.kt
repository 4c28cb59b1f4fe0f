package eventbus

import android.content.BroadcastReceiver
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult

/**
 * Every call only forwards to the delegate. Until setDelegate runs, each call does nothing and
 * gives no error. JvmStatic lets Java callers use EventBus.method() without INSTANCE.
 */
object EventBus {

    // This class acts as a wrapper around a delegate (eventBusInterfaceImpl).
    // Call the 'setDelegate' function with this instance, before using the methods here.
    private var delegate: DocumentEditEvents? = null

    @JvmStatic
    fun attachReceiver(receiver: BroadcastReceiver) {
        delegate?.attachReceiver(receiver)
    }

    @JvmStatic
    fun detachReceiver(receiver: BroadcastReceiver) {
        delegate?.detachReceiver(receiver)
    }

    @JvmStatic
    fun attachStickyReceiver(receiver: BroadcastReceiver) {
        delegate?.attachStickyReceiver(receiver)
    }

    @JvmStatic
    fun detachStickyReceiver(receiver: BroadcastReceiver) {
        delegate?.detachStickyReceiver(receiver)
    }

    /**
     * All seven default to null, so Kotlin callers can name only the states they set. Nulls are
     * forwarded unchanged.
     */
    @JvmStatic
    fun setBooleanStates(
        state1: Boolean? = null,
        state2: Boolean? = null,
        state3: Boolean? = null,
        state4: Boolean? = null,
        state5: Boolean? = null,
        state6: Boolean? = null,
        state7: Boolean? = null
    ) {
        delegate?.setBooleanStates(state1, state2, state3, state4, state5, state6, state7)
    }

    @JvmStatic
    fun removeReceiver(receiver: BroadcastReceiver) {
        delegate?.removeReceiver(receiver)
    }

    @JvmStatic
    fun resetState() {
        delegate?.resetState()
    }

    @JvmStatic
    fun setEnabled(isEnabled: Boolean) {
        delegate?.setEnabled(isEnabled)
    }

    /**
     * Replaces any earlier delegate, and nothing here sets it back to null. Later calls always
     * reach the most recently set one.
     */
    @JvmStatic
    fun setDelegate(eventBusInterfaceImpl: DocumentEditEvents) {
        delegate = eventBusInterfaceImpl
    }

    @JvmStatic
    fun flushEvents() {
        delegate?.flushEvents()
    }

    @JvmStatic
    fun finishEdit(x: Int, editId: String) {
        delegate?.finishEdit(x, editId)
    }

    @JvmStatic
    fun startEdit(x: Int, editId: String) {
        delegate?.startEdit(x, editId)
    }

    @JvmStatic
    fun updateEdit(x: Int, y: Int, editId: String) {
        delegate?.updateEdit(x, y, editId)
    }

    @JvmStatic
    fun clearEdit(x: Int) {
        delegate?.clearEdit(x)
    }

    @JvmStatic
    fun notifyPosition(x: Int) {
        delegate?.notifyPosition(x)
    }

    /**
     * The delegate reference is kept after this call, so later calls still reach the released
     * delegate.
     */
    @JvmStatic
    fun release() {
        delegate?.release()
    }

    @JvmStatic
    fun setStatus(x: Int) {
        delegate?.setStatus(x)
    }

    @JvmStatic
    fun setLoading(x: Boolean) {
        delegate?.setLoading(x)
    }

    @JvmStatic
    fun removeEdit(editId: String) {
        delegate?.removeEdit(editId)
    }

    /**
     * A null result is forwarded unchanged.
     */
    @JvmStatic
    fun postFormulaResult(result: FormulaConverResult?) {
        delegate?.postFormulaResult(result)
    }

    @JvmStatic
    fun reset() {
        delegate?.reset()
    }

    @JvmStatic
    fun openUrl(url: String) {
        delegate?.openUrl(url)
    }

    @JvmStatic
    fun pauseEvents() {
        delegate?.pauseEvents()
    }

    @JvmStatic
    fun registerReceiver(receiver: BroadcastReceiver) {
        delegate?.registerReceiver(receiver)
    }

    @JvmStatic
    fun unregisterReceiver(receiver: BroadcastReceiver) {
        delegate?.unregisterReceiver(receiver)
    }

    @JvmStatic
    fun registerLocalReceiver(receiver: BroadcastReceiver) {
        delegate?.registerLocalReceiver(receiver)
    }

    @JvmStatic
    fun registerDocumentReceiver(receiver: BroadcastReceiver) {
        delegate?.registerDocumentReceiver(receiver)
    }

    @JvmStatic
    fun registerPanelReceiver(receiver: BroadcastReceiver) {
        delegate?.registerPanelReceiver(receiver)
    }

    @JvmStatic
    fun registerPreviewReceiver(receiver: BroadcastReceiver) {
        delegate?.registerPreviewReceiver(receiver)
    }

    @JvmStatic
    fun unregisterPreviewReceiver(receiver: BroadcastReceiver) {
        delegate?.unregisterPreviewReceiver(receiver)
    }

    @JvmStatic
    fun unregisterPanelReceiver(receiver: BroadcastReceiver) {
        delegate?.unregisterPanelReceiver(receiver)
    }

    @JvmStatic
    fun unregisterDocumentReceiver(receiver: BroadcastReceiver) {
        delegate?.unregisterDocumentReceiver(receiver)
    }

    @JvmStatic
    fun unregisterLocalReceiver(receiver: BroadcastReceiver) {
        delegate?.unregisterLocalReceiver(receiver)
    }
}
