/*
 * Static forwarding facade for document-edit events. Every method hands its arguments to one
 * DocumentEditEvents delegate, either to send an event or to register or unregister a
 * BroadcastReceiver for one. Until setDelegate runs, every call, registrations included, does
 * nothing. A receiver registered too early therefore never gets events, and a later setDelegate
 * does not replay it. @JvmStatic lets Java callers use these as static methods.
 */
package eventbus

import android.content.BroadcastReceiver
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult

object EventBus {

    // This class acts as a wrapper around a delegate (eventBusInterfaceImpl).
    // Call the 'setDelegate' function with this instance, before using the methods here.
    private var delegate: DocumentEditEvents? = null

    @JvmStatic
    fun registerFormulaResult(receiver: BroadcastReceiver) {
        delegate?.registerFormulaResult(receiver)
    }

    @JvmStatic
    fun registerSecondPageDepend(receiver: BroadcastReceiver) {
        delegate?.registerSecondPageDepend(receiver)
    }

    @JvmStatic
    fun registerMainStatus(receiver: BroadcastReceiver) {
        delegate?.registerMainStatus(receiver)
    }

    @JvmStatic
    fun registerFileChanged(receiver: BroadcastReceiver) {
        delegate?.registerFileChanged(receiver)
    }

    @JvmStatic
    fun setMainStatus(
        progress: Boolean? = null,
        shutterEnable: Boolean? = null,
        selectorEnable: Boolean? = null,
        displayTab: Boolean? = null,
        scrollTab: Boolean? = null,
        showTabDismissAnimation: Boolean? = null,
        requestShowGuide: Boolean? = null
    ) {
        delegate?.setMainStatus(progress, shutterEnable, selectorEnable, displayTab, scrollTab, showTabDismissAnimation, requestShowGuide)
    }

    /**
     * Reaches whichever delegate is current when called. A receiver registered before a
     * setDelegate swap is therefore unregistered from the new delegate, not the one that took it.
     */
    @JvmStatic
    fun removeReceiver(receiver: BroadcastReceiver) {
        delegate?.unregister(receiver)
    }

    @JvmStatic
    fun updateDocumentUi() {
        delegate?.updateDocumentUi()
    }

    @JvmStatic
    fun setBackAnimEnable(enable: Boolean) {
        delegate?.setBackAnimEnable(enable)
    }

    /**
     * Replaces any earlier delegate. Nothing here clears it back to null, and the field is a plain
     * var with no synchronization.
     */
    @JvmStatic
    fun setDelegate(eventBusInterfaceImpl: DocumentEditEvents) {
        delegate = eventBusInterfaceImpl
    }

    @JvmStatic
    fun fileChanged() {
        delegate?.fileChanged()
    }

    /**
     * This object checks neither counts, positions nor editId for the three drag calls; they go
     * straight to the delegate.
     */
    @JvmStatic
    fun dragAdd(addCount: Int, editId: String) {
        delegate?.dragAdd(addCount, editId)
    }

    @JvmStatic
    fun dragDelete(index: Int, editId: String) {
        delegate?.dragDelete(index, editId)
    }

    @JvmStatic
    fun dragSwap(from: Int, to: Int, editId: String) {
        delegate?.dragSwap(from, to, editId)
    }

    @JvmStatic
    fun addPicFinish(addCount: Int) {
        delegate?.addPicFinish(addCount)
    }

    @JvmStatic
    fun cfgChanged(type: Int) {
        delegate?.cfgChanged(type)
    }

    @JvmStatic
    fun removeTransitionView() {
        delegate?.removeTransitionView()
    }

    @JvmStatic
    fun paperRestoreUpdate(task: Int) {
        delegate?.paperRestoreUpdate(task)
    }

    @JvmStatic
    fun showAddDialog(show: Boolean) {
        delegate?.showAddDialog(show)
    }

    @JvmStatic
    fun secondPageDepend(editId: String) {
        delegate?.secondPageDepend(editId)
    }

    /**
     * A null result is forwarded as well rather than skipped.
     */
    @JvmStatic
    fun postFormulaResult(result: FormulaConverResult?) {
        delegate?.formulaResult(result)
    }

    @JvmStatic
    fun loadFormulaImg() {
        delegate?.loadFormulaImg()
    }

    /**
     * The URL is not validated here; it goes to the delegate's loadFormulaUrl exactly as given.
     */
    @JvmStatic
    fun openUrl(url: String) {
        delegate?.loadFormulaUrl(url)
    }

    @JvmStatic
    fun formulaStopCrop() {
        delegate?.formulaStopCrop()
    }

    @JvmStatic
    fun registerShowAddDialog(receiver: BroadcastReceiver) {
        delegate?.registerShowAddDialog(receiver)
    }

    @JvmStatic
    fun registerDragDataChanged(receiver: BroadcastReceiver) {
        delegate?.registerDragDataChanged(receiver)
    }

    @JvmStatic
    fun registerFormulaStopCrop(receiver: BroadcastReceiver) {
        delegate?.registerFormulaStopCrop(receiver)
    }

    @JvmStatic
    fun registerCfgChanged(receiver: BroadcastReceiver) {
        delegate?.registerCfgChanged(receiver)
    }

    @JvmStatic
    fun registerDocumentUi(receiver: BroadcastReceiver) {
        delegate?.registerDocumentUi(receiver)
    }

    @JvmStatic
    fun registerPaperRestoreUpdate(receiver: BroadcastReceiver) {
        delegate?.registerPaperRestoreUpdate(receiver)
    }

    @JvmStatic
    fun registerAddPicFinish(receiver: BroadcastReceiver) {
        delegate?.registerAddPicFinish(receiver)
    }

    @JvmStatic
    fun registerRemoveTransitionView(receiver: BroadcastReceiver) {
        delegate?.registerRemoveTransitionView(receiver)
    }

    @JvmStatic
    fun registerFormulaLoadImg(receiver: BroadcastReceiver) {
        delegate?.registerFormulaLoadImg(receiver)
    }

    @JvmStatic
    fun registerFormulaLoadUrl(receiver: BroadcastReceiver) {
        delegate?.registerFormulaLoadUrl(receiver)
    }

    // The events under the names other callers send and register them with.
    @JvmStatic
    fun registerShowAddDialogReceiver(receiver: BroadcastReceiver) {
        delegate?.registerShowAddDialog(receiver)
    }

    /**
     * Makes the same delegate call as registerDragDataChanged. Registering one receiver through
     * both names makes two identical delegate calls; registerShowAddDialogReceiver likewise
     * mirrors registerShowAddDialog.
     */
    @JvmStatic
    fun registerDragPageReceiver(receiver: BroadcastReceiver) {
        delegate?.registerDragDataChanged(receiver)
    }

    /**
     * Identical to fileChanged. In the same way, postShowDialog matches showAddDialog,
     * sendPaperRestoreNotify matches paperRestoreUpdate and addPhotos matches addPicFinish.
     */
    @JvmStatic
    fun postFileChanged() {
        delegate?.fileChanged()
    }

    @JvmStatic
    fun postShowDialog(show: Boolean) {
        delegate?.showAddDialog(show)
    }

    @JvmStatic
    fun sendPaperRestoreNotify(task: Int) {
        delegate?.paperRestoreUpdate(task)
    }

    /**
     * The count is forwarded unchecked, so zero or negative values reach addPicFinish as is.
     */
    @JvmStatic
    fun addPhotos(addCount: Int) {
        delegate?.addPicFinish(addCount)
    }
}
