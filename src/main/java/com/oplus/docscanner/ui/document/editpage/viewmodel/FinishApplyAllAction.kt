/*
 * Wraps a finish callback so suspending code can run it.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

/**
 * 全部应用结束时，执行结束回调的动作
 */
class FinishApplyAllAction(
    private val onFinish: () -> Unit,
) {
    suspend fun run() {
        onFinish.invoke()
    }
}
