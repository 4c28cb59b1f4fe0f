package com.oplus.docscanner.ui.document.editpage

import rensalia.RequestResultCallback
import eventbus.EventBus
import app.log.DocScannerLog

/**
 * actionType is passed on to EventBus.cfgChanged. Every other result code is only logged.
 */
class RensaLiaRequestCallback(private val actionType: Int) : RequestResultCallback {

    override fun onResult(resultCode: Int) {
        DocScannerLog.info(
            "RensaLiaRequestCallBack",
            "RensaLiaRequestCallBack resultCode:$resultCode type $actionType"
        )
        // 仅结果码为 1 或 2 时通知位置更新
        if (resultCode == 1 || resultCode == 2) {
            EventBus.cfgChanged(actionType)
        }
    }

    companion object
}
