/*
 * Sets paperRestoreTaskId when the fragment is created: a fresh start takes a new index from the
 * shared manager and checks for restore work, while a recreation reuses the saved id and reshows
 * the dialog if a task is still running.
 */
package com.oplus.scanner.ui.document.editpage.frag

import android.os.Bundle
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager

private suspend fun DocumentEditPictureFragment.restorePaperTask(savedInstanceState: Bundle?) {
    if (savedInstanceState == null) {
        paperRestoreTaskId = DocumentPaperRestoreTaskManager.getInstance().nextFileIndex()
        checkPaperRestore()
    } else {
        paperRestoreTaskId = savedInstanceState.getInt("paperRestoreTaskId")
        if (DocumentPaperRestoreTaskManager.getInstance().isRunning()) {
            postShowDialog(true)
        }
    }
    LogUtils2.logDebug("DocumentEditPictureFragment", "onCreate paperRestoreTaskId = ${paperRestoreTaskId}")
}
