package com.oplus.docscanner.ui.document.editpage

import app.log.DocScannerLog

/**
 * Hands the effect view model a block that logs, then calls the edit view model.
 */
internal suspend fun DocumentEditActivity.observeCurrentPositionApplyAll() {
    getEffectViewModel().R {
        DocScannerLog.d("DocumentEditActivity", "finishApplyAll")
        getEditViewModel().C()
    }
}
