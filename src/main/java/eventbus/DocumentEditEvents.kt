package eventbus

import android.content.BroadcastReceiver
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult

/**
 * The document screens' events: each send has a register on the same event, and unregister drops
 * a receiver from every event. The host application implements it and hands it to EventBus.
 */
interface DocumentEditEvents {
    fun showAddDialog(show: Boolean)
    fun registerShowAddDialog(receiver: BroadcastReceiver)
    fun secondPageDepend(editId: String)
    fun registerSecondPageDepend(receiver: BroadcastReceiver)
    fun dragDelete(index: Int, editId: String)
    fun dragAdd(addCount: Int, editId: String)
    fun dragSwap(from: Int, to: Int, editId: String)
    fun registerDragDataChanged(receiver: BroadcastReceiver)
    fun setBackAnimEnable(enable: Boolean)
    fun fileChanged()
    fun registerFileChanged(receiver: BroadcastReceiver)
    fun cfgChanged(type: Int)
    fun registerCfgChanged(receiver: BroadcastReceiver)
    fun loadFormulaUrl(url: String)
    fun registerFormulaLoadUrl(receiver: BroadcastReceiver)
    fun loadFormulaImg()
    fun registerFormulaLoadImg(receiver: BroadcastReceiver)
    fun formulaStopCrop()
    fun registerFormulaStopCrop(receiver: BroadcastReceiver)
    fun formulaResult(result: FormulaConverResult?)
    fun registerFormulaResult(receiver: BroadcastReceiver)
    fun updateDocumentUi()
    fun registerDocumentUi(receiver: BroadcastReceiver)
    fun paperRestoreUpdate(task: Int)
    fun registerPaperRestoreUpdate(receiver: BroadcastReceiver)
    fun addPicFinish(addCount: Int)
    fun registerAddPicFinish(receiver: BroadcastReceiver)
    fun setMainStatus(
        progress: Boolean?,
        shutterEnable: Boolean?,
        selectorEnable: Boolean?,
        displayTab: Boolean?,
        scrollTab: Boolean?,
        showTabDismissAnimation: Boolean?,
        requestShowGuide: Boolean?
    )
    fun registerMainStatus(receiver: BroadcastReceiver)
    fun removeTransitionView()
    fun registerRemoveTransitionView(receiver: BroadcastReceiver)
    fun unregister(receiver: BroadcastReceiver)
}
